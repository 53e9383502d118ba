/*
 * Stand-in for the chat SDK's callback interface (the chat SDK can't be had here). The stand-in
 * calls onSuccess or onError once, on a worker thread, as a network SDK would.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
