/*
 * Stand-in for ActiveAndroid's Model (the ORM base class of the protocol classes), which is not
 * served by any package registry. The app calls none of its members, so it only is the base class.
 */
package com.external.activeandroid;

public abstract class Model {
	public Model() {
	}
}
