/*
 * Holds the server base address and the relative endpoint paths the app calls, grouped by server
 * module: user accounts and contacts, pictures, chat, the friend circle, groups, attention and
 * courses. Each path begins with the same web/app_dev.php/ prefix and none starts with a slash, so
 * joining WEB_URL and a path by plain concatenation yields exactly one separator. The fields are
 * static but not final, so assigning a new value anywhere changes it for every later reader.
 */
package com.example.langpeiteacher.protocol;

public class ProtocolConst {
	/**
	 * Base address shared by every endpoint; it ends with a slash so the relative paths below can
	 * be appended directly.
	 */
	public static String WEB_URL ="https://203.0.113.10/langpei/";
	
	/**
	 * Account actions (register, login, password change and reset, profile, logout) all live under
	 * the funmi/user route.
	 */
	public static String REGISTER = "web/app_dev.php/funmi/user/register";// 注册
	public static String LOGIN = "web/app_dev.php/funmi/user/login";// 登录
	public static String CHANGE_PASSWORD="web/app_dev.php/funmi/user/changePassword";//改密码
	public static String FORGET_PASSWORD = "web/app_dev.php/funmi/user/forgetPassword";// 忘记密码
	public static String GET_USER_INFO = "web/app_dev.php/funmi/user/getInfo";// 获取用户信息
	public static String EDIT_INFO = "web/app_dev.php/funmi/user/editInfo";// 修改用户信息
	public static String LOGOUT = "web/app_dev.php/funmi/user/logout";// 退出登录
	/**
	 * Same path as UP_TO_IMAGE, so both names reach one upload handler that returns a thumbnail;
	 * UPLOAD_FILE below uses the plain upload route instead.
	 */
	public static String UPLOAD_AND_GET_THUMB = "web/app_dev.php/funmi/picture/uploadAndGetThumb";//图片上传
	public static String GET_CONTACT_LIST = "web/app_dev.php/funmi/user/getContactsPerson";//获取联系人
	/**
	 * Check-in is served by the langpei/course module, not funmi, like the timetable,
	 * lesson-preparation and roll-call paths further down.
	 */
	public static String CHECK_COURSE="web/app_dev.php/langpei/course/checkCourse"; //签到的方法。
	public static String GET_ORDINARY_GROUP_LIST = "web/app_dev.php/funmi/user/getContactsPerson";//获取群组，与获取联系人同一接口
	/**
	 * Identical to GET_FRIEND_INFO: both request getUserInfo.
	 */
	public static String GET_CONTACT_DETAIL = "web/app_dev.php/funmi/user/getUserInfo";//获取联系人详情
	/**
	 * Identical to DEL_FRIEND; changing one leaves the other pointing at the old route.
	 */
	public static String DELETE_CONTACT ="web/app_dev.php/funmi/user/delFriend";//删除好友，
	public static String ADD_CONTACT ="web/app_dev.php/funmi/user/addFriend";//加好友方法
	public static String EDIT_FRIEND_NICK_NAME ="web/app_dev.php/funmi/user/editFriendNickName";//修改好友备注名
	public static String GET_CONTACT_FRIENDS ="web/app_dev.php/funmi/user/getContactsFriend";//返回好友列表
	public static String SEARCH_GOOD_FRIEND = "web/app_dev.php/funmi/user/searchUser";//搜索好友
	/**
	 * The only path under the friend module; every other social path here is under funmi.
	 */
	public static String CHAT_SEND_MSG = "web/app_dev.php/friend/chat/sendMsg";//聊天文字信息
	public static String GET_FRIEND_INFO = "web/app_dev.php/funmi/user/getUserInfo";//获取朋友信息
	public static String DEL_FRIEND ="web/app_dev.php/funmi/user/delFriend"; //删除好友
	/**
	 * Mood posts, comments and new-activity polling for the friend circle are all under funmi/cof,
	 * as is ABOUT_ME.
	 */
	public static String DELETE_MOOD = "web/app_dev.php/funmi/cof/delSaySay";// 删除自己发布的说说
	public static String CHECK_FRIEND_SAY_SAY = "web/app_dev.php/funmi/cof/getListByUser";// 查看好友说说
	public static String DELETE_FRIENDS_COMMENT = "web/app_dev.php/funmi/cof/delComment";// 删除好友说说评论
	public static String CHECK_MOOD_DETAIL = "web/app_dev.php/funmi/cof/getMsgDetail";// 查看说说详情
	public static String SEND_COMMENT = "web/app_dev.php/funmi/cof/commentSaySay";// 发送评论
	public static String GET_FRIEND_CYCLE_LIST = "web/app_dev.php/funmi/cof/getList";// 好友圈列表
	public static String FRIEND_CONTENT_UPDATE = "web/app_dev.php/funmi/cof/getNew";// 朋友圈新动态
	public static String GET_FRIEND_COMMENT = "web/app_dev.php/funmi/cof/getCommentList";// 获取朋友圈评论列表
	public static String SEND_MY_MOOD = "web/app_dev.php/funmi/cof/sendSaySay";//发表自己的说说
	public static String UP_TO_IMAGE = "web/app_dev.php/funmi/picture/uploadAndGetThumb";//上传图片返回路径
	public static String UPLOAD_FILE ="web/app_dev.php/funmi/picture/upload";//上传图片
	public static String GET_GROUP_DETAIL="web/app_dev.php/funmi/group/getGroupDetail";//获取群组详情
	
	public static String GROUP_CREATE="web/app_dev.php/funmi/group/create";// 创建群

	/**
	 * One route each serves class images and announcements alike, for reading a list, reading a
	 * detail, adding, editing and deleting.
	 */
	public static String GET_CLASS_IMAGE_OR_ANNOUNCEMENT_DETAIL ="web/app_dev.php/funmi/group/getClassContenDetail";//获取群图片或群公告详情
	public static String UPLOAD_IMAGE_OR_ANNOUNCET ="web/app_dev.php/funmi/group/addContent";//群组添加文件或图片
	public static String GET_CLASS_IMAGE_OR_ANNOUNCEMENT ="web/app_dev.php/funmi/group/getClassContent";//获取群图片/公告列表
	
	public static String EDITCLASSCONTENT = "web/app_dev.php/funmi/group/editClassContent";//修改群公告
	
	public static String GROUP_EDIT="web/app_dev.php/funmi/group/edit";// 编辑群
	public static String DELETE_GROUP ="web/app_dev.php/funmi/group/deleteGroup";//删除群
	public static String DELET_CLASS_IMAGE = "web/app_dev.php/funmi/group/delClassContent";//删除群图片或公告
	public static String GROUP_DELUSER="web/app_dev.php/funmi/group/delUser";// 群删除员工
	public static String ADD_USER = "web/app_dev.php/funmi/group/addUser";//加用户方法
	/**
	 * Following and unfollowing use the langpei/attention module, while the list of followed users
	 * (GET_ATTENTION_LIST) comes from funmi/user.
	 */
	public static String ATTENDTION_USER = "web/app_dev.php/langpei/attention/attentionUser";//关注用户
	public static String DELETE_ATTENDTION = "web/app_dev.php/langpei/attention/deleteAttention";//取消关注
	public static String GET_USER_LIST = "web/app_dev.php/funmi/group/getUserList";
	
    public static String COURSE_LIST_ACCORDING_TIME ="web/app_dev.php/langpei/course/getCourseList";//获取课表
	public static String GET_PREPARE_COURSE = "web/app_dev.php/langpei/course/getPrepareLesson";//获取所有备课内容
	public static String CREATE_PREPARE_COURSE="web/app_dev.php/langpei/course/createPrepareLessons";//创建备课内容
	public static String GET_NAMED_LIST = "web/app_dev.php/langpei/course/getCallTheRoll";//获取点名列表
	public static String GET_ATTENTION_LIST = "web/app_dev.php/funmi/user/getAttentionList";//关注列表
	public static String CREATECALLTHEROLL = "web/app_dev.php/langpei/course/createCallTheRoll";//点名的方法,老师点名！
	
	public static String GET_COURSE_COMMENT_LIST ="web/app_dev.php/langpei/course/getCourseComment";//获取课程评论列表
	public static String ABOUT_ME="web/app_dev.php/funmi/cof/aboutMe";  //关于我
	public static String CREATE="web/app_dev.php/langpei/sysinfo/create";  //添加系统消息

}
