/*
 * Stand-in for the LangPei teacher app's backend server, which can't be had: a small HTTP server on
 * 127.0.0.1 answering the endpoints the app calls from the data it keeps in memory (Store).
 */
package langpei.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import langpei.server.Store.ClassContent;
import langpei.server.Store.Comment;
import langpei.server.Store.Course;
import langpei.server.Store.Group;
import langpei.server.Store.Mood;
import langpei.server.Store.User;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app posts form fields (url-encoded, or multipart when a file goes with them) to
 * baseUrl() + "web/app_dev.php/" + endpoint and names the caller by the cookie PHPSESSID, which the
 * replies of login, register and forgetPassword carry in data.PHPSESSID. Every reply is
 * {"status":{"code","message"},"data":...}: "200" done, "300" refused (message shown to the user),
 * "302" no such session. Uploaded files are kept in a temporary folder and served by GET at
 * baseUrl() + "web/upload/NAME". The seed format is described on Store.
 */
public class LangPeiServer {
	private static final String API = "/langpei/web/app_dev.php/", UPLOAD = "/langpei/web/upload/";
	private static final DateTimeFormatter TEXT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int PAGE_SIZE = 5;
	/** what users and classes without a picture of their own show (the app loads every one of them) */
	private static final String DEFAULT_PIC = "default.png";

	private record Part(String filename, byte[] data) {
	}

	private final Store store;
	private final Random random = new Random();
	private HttpServer http;
	private Path uploads;

	public LangPeiServer(Reader seedJson) {
		store = new Store(seedJson);
	}

	public static void main(String[] args) throws IOException {
		LangPeiServer server;
		try (Reader seed = Files.newBufferedReader(Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"))) {
			server = new LangPeiServer(seed);
		}
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.baseUrl());
	}

	public void start(int port) {
		try {
			uploads = Files.createTempDirectory("langpei-upload");
			BufferedImage placeholder = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = placeholder.createGraphics();
			g.setColor(new Color(0x90A4AE));
			g.fillRect(0, 0, 120, 120);
			g.dispose();
			ImageIO.write(placeholder, "png", uploads.resolve(DEFAULT_PIC).toFile());
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		http.createContext("/langpei/", this::exchange);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/langpei/";
	}

	public void stop() {
		http.stop(0);
	}

	/** the verification code last sent to this phone (the SMS gateway stand-in) */
	public String lastCode(String phone) {
		synchronized (store) {
			return store.codes.get(phone);
		}
	}

	public Store store() {
		return store;
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(UPLOAD) && ex.getRequestMethod().equals("GET")) {
				Path file = uploads.resolve(path.substring(UPLOAD.length())).normalize();
				if (file.startsWith(uploads) && Files.isRegularFile(file)) {
					String type = URLConnection.guessContentTypeFromName(file.toString());
					send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				}
				return;
			}
			Map<String, String> p = new HashMap<>();
			Map<String, Part> files = new TreeMap<>();
			parseBody(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), p, files);
			Matcher cookie = Pattern.compile("(?:^|;)\\s*PHPSESSID=([^;]*)")
					.matcher(String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())));
			JSONObject reply = null;
			if (path.startsWith(API)) {
				synchronized (store) {
					reply = route(path.substring(API.length()), p, files, cookie.find() ? cookie.group(1) : null);
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** form fields into p; multipart file parts into files, by field name */
	private static void parseBody(String type, byte[] body, Map<String, String> p, Map<String, Part> files) {
		String text = new String(body, ISO_8859_1);
		Matcher boundary = Pattern.compile("^multipart/.*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!boundary.find()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
				}
			}
			return;
		}
		for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find()) {
				continue;
			}
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
			if (filename.find()) {
				files.put(name.group(1), new Part(filename.group(1), value.getBytes(ISO_8859_1)));
			} else {
				p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	private JSONObject route(String path, Map<String, String> p, Map<String, Part> files, String sid) throws IOException {
		switch (path) {
		case "funmi/user/login" -> { return login(p); }
		case "funmi/user/register" -> { return register(p); }
		case "funmi/user/forgetPassword" -> { return forgetPassword(p); }
		case "funmi/user/logout" -> { store.sessions.remove(sid); return ok("已退出登录", null); }
		}
		User me = store.users.get(store.sessions.getOrDefault(sid, 0));
		if (me == null) {
			return reply("302", "登录已过期，请重新登录", null);
		}
		return switch (path) {
		case "funmi/user/getInfo" -> ok(self(me));
		case "funmi/user/editInfo" -> editInfo(me, p);
		case "funmi/picture/uploadAndGetThumb" -> upload(files);
		case "funmi/picture/upload" -> uploadFile(files);
		case "langpei/sysinfo/create" -> feedback(me, p);
		case "langpei/attention/attentionUser" -> follow(me, p, true);
		case "langpei/attention/deleteAttention" -> follow(me, p, false);
		case "funmi/user/getAttentionList" -> followList(me, p);
		case "funmi/user/getContactsPerson" -> contacts(me, p);
		case "funmi/user/getUserInfo" -> userInfo(me, p);
		case "funmi/user/addFriend" -> addFriend(me, p);
		case "funmi/user/delFriend" -> delFriend(me, p);
		case "funmi/user/getContactsFriend" -> contactsByPhone(me, p);
		case "funmi/user/searchUser" -> searchUser(me, p);
		case "funmi/cof/getList" -> moods(me, p, m -> m.userId == me.id || me.friends.contains(m.userId));
		case "funmi/cof/getListByUser" -> moods(me, p, m -> String.valueOf(m.userId).equals(p.get("userId")));
		case "funmi/cof/getMsgDetail" -> moodDetail(me, p);
		case "funmi/cof/sendSaySay" -> sendMood(me, p);
		case "funmi/cof/commentSaySay" -> comment(me, p);
		case "funmi/cof/delSaySay" -> deleteMood(me, p);
		case "funmi/cof/delComment" -> deleteComment(me, p);
		case "funmi/cof/aboutMe" -> aboutMe(me, p);
		case "funmi/group/create" -> createGroup(me, p);
		case "funmi/group/getGroupDetail" -> groupDetail(me, p);
		case "funmi/group/getUserList" -> groupUsers(me, p);
		case "funmi/group/addUser" -> groupMembers(me, p, true);
		case "funmi/group/delUser" -> groupMembers(me, p, false);
		case "funmi/group/edit" -> editGroup(me, p);
		case "funmi/group/deleteGroup" -> deleteGroup(me, p);
		case "funmi/group/getClassContent" -> classContents(p);
		case "funmi/group/getClassContenDetail" -> classContentDetail(p);
		case "funmi/group/addContent" -> addClassContent(me, p);
		case "funmi/group/editClassContent" -> changeClassContent(me, p, false);
		case "funmi/group/delClassContent" -> changeClassContent(me, p, true);
		case "langpei/course/getCourseList" -> courses(me, p);
		case "langpei/course/checkCourse" -> courseDates(me);
		case "langpei/course/getPrepareLesson" -> lesson(me, p);
		case "langpei/course/createPrepareLessons" -> saveLesson(me, p);
		case "langpei/course/getCallTheRoll" -> rollList(me, p);
		case "langpei/course/createCallTheRoll" -> callTheRoll(me, p);
		case "langpei/course/getCourseComment" -> ratings(me, p);
		case "friend/chat/sendMsg" -> sendMessage(me, p, files);
		default -> null;
		};
	}

	// ---------------------------------------------------------------- account

	private JSONObject login(Map<String, String> p) {
		User u = byPhone(p.get("phone"));
		if (u == null) {
			return fail("该帐号未注册");
		}
		if (!Objects.equals(u.password, p.get("password"))) {
			return fail("密码错误");
		}
		return ok("登录成功", signedIn(u));
	}

	private JSONObject register(Map<String, String> p) {
		String phone = p.get("phone");
		if (phone == null || phone.isEmpty()) {
			return fail("请输入手机号");
		}
		if (byPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if ("getCodeRegister".equals(p.get("action"))) {
			return ok("验证码已发送", obj("PHPSESSID", sendCode(phone)));
		}
		if (!codeMatches(phone, p)) {
			return fail("验证码错误");
		}
		User u = new User();
		u.id = store.newId();
		u.phone = u.nickName = phone;
		u.password = p.get("password");
		u.type = num(p.get("type"), 3);
		store.users.put(u.id, u);
		return ok("注册成功", signedIn(u));
	}

	private JSONObject forgetPassword(Map<String, String> p) {
		User u = byPhone(p.get("phone"));
		if (u == null) {
			return fail("该帐号未注册");
		}
		if ("getCodeForgetPassword".equals(p.get("action"))) {
			return ok("验证码已发送", obj("PHPSESSID", sendCode(u.phone)));
		}
		if (!codeMatches(u.phone, p)) {
			return fail("验证码错误");
		}
		u.password = p.get("newPassword");
		return ok("修改密码成功", null);
	}

	/** sends a code to the phone (prints it) and opens a session not yet signed in */
	private String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1_000_000));
		store.codes.put(phone, code);
		System.out.println("SMS to " + phone + ": verification code " + code);
		return newSession(0);
	}

	private boolean codeMatches(String phone, Map<String, String> p) {
		return store.codes.get(phone) != null && store.codes.get(phone).equals(p.get("identifyCode"));
	}

	private JSONObject signedIn(User u) {
		return obj("PHPSESSID", newSession(u.id), "id", String.valueOf(u.id), "user", self(u));
	}

	private String newSession(int userId) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		store.sessions.put(sid, userId);
		return sid;
	}

	private JSONObject editInfo(User me, Map<String, String> p) {
		String phone = p.getOrDefault("phone", me.phone);
		if (!phone.equals(me.phone) && byPhone(phone) != null) {
			return fail("该手机号已被使用");
		}
		me.phone = phone;
		me.nickName = p.getOrDefault("nickName", me.nickName);
		me.sex = p.getOrDefault("sex", me.sex);
		me.birthday = p.getOrDefault("birthday", me.birthday);
		me.pic = p.getOrDefault("pic", me.pic);
		me.bigPic = p.getOrDefault("bigPic", me.bigPic);
		me.backgroundPic = p.getOrDefault("backgroundPic", me.backgroundPic);
		return ok("修改成功", self(me));
	}

	private JSONObject upload(Map<String, Part> files) throws IOException {
		List<JSONObject> pics = new ArrayList<>();
		for (Part f : files.values()) {
			String name = save(f);
			pics.add(obj("pic", baseUrl() + "web/upload/" + name, "picThumb", baseUrl() + "web/upload/" + thumbnail(name)));
		}
		return ok("上传成功", new JSONArray(pics));
	}

	/** the kept files' paths relative to baseUrl(), in the parts' order */
	private JSONObject uploadFile(Map<String, Part> files) throws IOException {
		JSONArray paths = new JSONArray();
		for (Part f : files.values()) {
			paths.put("web/upload/" + save(f));
		}
		return ok("上传成功", paths);
	}

	/** keeps the file in the upload folder; its name there */
	private String save(Part f) throws IOException {
		String name = store.newId() + "_" + f.filename().replaceAll("[^A-Za-z0-9._-]", "_");
		Files.write(uploads.resolve(name), f.data());
		return name;
	}

	/** a copy at most 200 pixels wide, or the file itself when it is no picture */
	private String thumbnail(String name) throws IOException {
		BufferedImage image = ImageIO.read(uploads.resolve(name).toFile());
		if (image == null) {
			return name;
		}
		int w = Math.min(200, image.getWidth()), h = Math.max(1, image.getHeight() * w / image.getWidth());
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = thumb.createGraphics();
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		String thumbName = name.replaceFirst("(\\.\\w+)?$", "_thumb.png");
		ImageIO.write(thumb, "png", uploads.resolve(thumbName).toFile());
		return thumbName;
	}

	private JSONObject feedback(User me, Map<String, String> p) {
		Store.Feedback f = new Store.Feedback();
		f.userId = me.id;
		f.key = p.get("key");
		f.value = p.get("value");
		f.type = p.get("type");
		f.time = now();
		store.feedback.add(f);
		return ok("感谢您的反馈", null);
	}

	private JSONObject sendMessage(User me, Map<String, String> p, Map<String, Part> files) throws IOException {
		Store.ChatMessage m = new Store.ChatMessage();
		m.senderId = me.id;
		m.receiver = p.get("receiver_user_name");
		m.msgType = p.get("msg_type");
		m.chatType = p.get("chat_type");
		m.content = p.get("content");
		m.time = now();
		if (files.containsKey("file")) {
			m.file = baseUrl() + "web/upload/" + save(files.get("file"));
		}
		store.messages.add(m);
		return ok("发送成功", null);
	}

	// ---------------------------------------------------------------- follows, friends, contacts

	private JSONObject follow(User me, Map<String, String> p, boolean follow) {
		User u = user(p.get("userId"));
		if (u == null || u == me) {
			return fail(u == null ? "用户不存在" : "不能关注自己");
		}
		if (follow) {
			me.follows.add(u.id);
		} else {
			me.follows.remove(u.id);
		}
		return ok(follow ? "关注成功" : "取消关注成功", null);
	}

	private JSONObject followList(User me, Map<String, String> p) {
		Collection<User> list = "getAttentionMe".equals(p.get("action")) ? fans(me) : users(me.follows);
		return ok(new JSONArray(list.stream().map(u -> person(u, me)).toList()));
	}

	private JSONObject contacts(User me, Map<String, String> p) {
		List<JSONObject> list = "getNormalGroup".equals(p.get("action"))
				? store.groups.values().stream().filter(g -> g.owner == me.id || g.members.contains(me.id)).map(this::group).toList()
				: users(me.friends).stream().map(u -> person(u, me)).toList();
		return ok(obj("entities", new JSONArray(list)));
	}

	private JSONObject userInfo(User me, Map<String, String> p) {
		User u = user(p.getOrDefault("userId", p.get("userName")));
		return u == null ? fail("用户不存在") : ok(obj("user", person(u, me)));
	}

	/** a friend request, or the answer to one the other user sent */
	private JSONObject addFriend(User me, Map<String, String> p) {
		User u = user(p.getOrDefault("user_id", p.get("phone")));
		if (u == null || u == me || me.friends.contains(u.id)) {
			return fail(u == null ? "用户不存在" : u == me ? "不能添加自己为好友" : "你们已经是好友了");
		}
		if (!u.requests.remove(me.id)) {
			me.requests.add(u.id);
			return ok("好友请求已发送", null);
		}
		me.requests.remove(u.id);
		me.friends.add(u.id);
		u.friends.add(me.id);
		return ok("添加好友成功", null);
	}

	private JSONObject delFriend(User me, Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		me.friends.remove(u.id);
		u.friends.remove(me.id);
		me.requests.remove(u.id);
		return ok("删除好友成功", null);
	}

	/** one entry per phone asked for, in the same order */
	private JSONObject contactsByPhone(User me, Map<String, String> p) {
		List<JSONObject> list = new ArrayList<>();
		for (String phone : refs(p.get("phoneList"))) {
			User u = byPhone(phone);
			list.add(u == null ? obj("phone", phone, "hxNum", phone, "isFriend", 0) : person(u, me));
		}
		return ok(new JSONArray(list));
	}

	private JSONObject searchUser(User me, Map<String, String> p) {
		String key = p.getOrDefault("keyWords", "").trim();
		return ok(new JSONArray(store.users.values().stream()
				.filter(u -> u != me && (u.phone.contains(key) || (u.nickName != null && u.nickName.contains(key))))
				.map(u -> person(u, me)).toList()));
	}

	// ---------------------------------------------------------------- friend circle

	private JSONObject moods(User me, Map<String, String> p, Predicate<Mood> which) {
		return ok(page(newestFirst(store.moods.values()).stream().filter(which).map(m -> mood(m, me)).toList(), p));
	}

	private JSONObject moodDetail(User me, Map<String, String> p) {
		Mood m = store.moods.get(num(p.get("msgId"), 0));
		return m == null ? fail("该动态已被删除") : ok(mood(m, me));
	}

	private JSONObject sendMood(User me, Map<String, String> p) {
		Mood m = new Mood();
		m.id = store.newId();
		m.userId = me.id;
		m.content = p.getOrDefault("content", "");
		m.time = now();
		if (p.get("picList") != null) {
			JSONArray pics = array(p.get("picList"));
			for (int i = 0; i < pics.length(); i++) {
				m.pics.add(pics.optString(i));
			}
		}
		store.moods.put(m.id, m);
		return ok("发布成功", null);
	}

	private JSONObject comment(User me, Map<String, String> p) {
		Mood m = store.moods.get(num(p.get("msgId"), 0));
		if (m == null) {
			return fail("该动态已被删除");
		}
		Comment c = new Comment();
		c.id = store.newId();
		c.msgId = m.id;
		c.senderId = me.id;
		User receiver = user(p.get("receiverId"));
		c.receiverId = receiver == null || receiver == me ? 0 : receiver.id;
		c.content = p.getOrDefault("content", "");
		c.time = now();
		m.comments.add(c);
		return ok("评论成功", null);
	}

	private JSONObject deleteMood(User me, Map<String, String> p) {
		Mood m = store.moods.get(num(p.get("msgId"), 0));
		if (m == null || m.userId != me.id) {
			return fail(m == null ? "该动态已被删除" : "只能删除自己的动态");
		}
		store.moods.remove(m.id);
		return ok("删除成功", null);
	}

	private JSONObject deleteComment(User me, Map<String, String> p) {
		int id = num(p.get("commentId"), 0);
		for (Mood m : store.moods.values()) {
			for (Comment c : m.comments) {
				if (c.id == id) {
					if (c.senderId != me.id && m.userId != me.id) {
						return fail("只能删除自己的评论");
					}
					m.comments.remove(c);
					return ok("删除成功", null);
				}
			}
		}
		return fail("该评论已被删除");
	}

	/** others' comments on my moods and replies to me, newest first, each with its mood */
	private JSONObject aboutMe(User me, Map<String, String> p) {
		List<Comment> mentions = new ArrayList<>();
		for (Mood m : store.moods.values()) {
			m.comments.stream().filter(c -> c.senderId != me.id && (m.userId == me.id || c.receiverId == me.id)).forEach(mentions::add);
		}
		mentions.sort((a, b) -> b.id - a.id);
		List<JSONObject> list = new ArrayList<>();
		for (Comment c : mentions) {
			Mood m = store.moods.get(c.msgId);
			User to = store.users.get(c.receiverId == 0 ? m.userId : c.receiverId);
			list.add(with(mood(m, me), "content", c.content, "createTime", text(c.time), "user", person(store.users.get(c.senderId), me),
					"msgContent", m.content, "msgUser", to.nickName));
		}
		return ok(page(list, p));
	}

	// ---------------------------------------------------------------- classes (groups)

	private JSONObject createGroup(User me, Map<String, String> p) {
		Group g = new Group();
		g.id = store.newId();
		g.owner = me.id;
		g.type = num(p.get("type"), 1);
		g.groupName = p.get("groupName");
		g.hxGroupName = p.get("hxGroupName");
		g.comment = p.get("comment");
		g.aboutSchool = p.get("aboutSchool");
		g.location = p.get("location");
		g.pic = p.get("pic");
		store.groups.put(g.id, g);
		return ok("创建成功", obj("id", String.valueOf(g.id)));
	}

	private JSONObject groupDetail(User me, Map<String, String> p) {
		Group g = store.groups.get(num(p.get("groupId"), 0));
		if (g == null) {
			g = store.groups.values().stream().filter(x -> Objects.equals(x.hxGroupName, p.get("hxGroupName"))).findFirst().orElse(null);
		}
		if (g == null) {
			return fail("班级不存在");
		}
		JSONArray members = new JSONArray(users(g.members).stream().map(u -> person(u, me)).toList());
		return ok(obj("group", with(group(g), "owner", person(store.users.get(g.owner), me), "userList", members), "userList", members));
	}

	private JSONObject groupUsers(User me, Map<String, String> p) {
		Group g = store.groups.get(num(p.get("groupId"), 0));
		if (g == null) {
			return fail("班级不存在");
		}
		return ok(obj("owner", person(store.users.get(g.owner), me), "people_num", String.valueOf(g.members.size() + 1),
				"users", new JSONArray(users(g.members).stream().map(u -> person(u, me)).toList())));
	}

	/** userIds: user ids or phones, as JSON array text or ArrayList.toString() */
	private JSONObject groupMembers(User me, Map<String, String> p, boolean add) {
		Group g = ownGroup(me, p);
		if (g == null) {
			return fail("只有班主任可以管理班级成员");
		}
		for (String ref : refs(p.get("userIds"))) {
			User u = user(ref);
			if (u != null && u.id != g.owner && g.members.contains(u.id) != add) {
				if (add) {
					g.members.add(u.id);
				} else {
					g.members.remove(Integer.valueOf(u.id));
				}
			}
		}
		return ok(add ? "加入班级成功" : "删除成员成功", null);
	}

	private JSONObject editGroup(User me, Map<String, String> p) {
		Group g = ownGroup(me, p);
		if (g == null) {
			return fail("只有班主任可以修改班级信息");
		}
		g.comment = p.getOrDefault("comment", g.comment);
		g.aboutSchool = p.getOrDefault("aboutSchool", g.aboutSchool);
		return ok("修改成功", null);
	}

	private JSONObject deleteGroup(User me, Map<String, String> p) {
		Group g = ownGroup(me, p);
		if (g == null) {
			return fail("只有班主任可以解散班级");
		}
		store.groups.remove(g.id);
		store.classContents.values().removeIf(c -> c.groupId == g.id);
		return ok("群解散成功", null);
	}

	private Group ownGroup(User me, Map<String, String> p) {
		Group g = store.groups.get(num(p.get("groupId"), 0));
		return g != null && g.owner == me.id ? g : null;
	}

	// ---------------------------------------------------------------- class pictures and announcements

	private JSONObject classContents(Map<String, String> p) {
		String type = p.get("type"), groupId = p.get("groupId");
		return ok(page(newestFirst(store.classContents.values()).stream()
				.filter(c -> String.valueOf(c.groupId).equals(groupId) && (type == null || type.isEmpty() || type.equals(c.type)))
				.map(this::classContent).toList(), p));
	}

	private JSONObject classContentDetail(Map<String, String> p) {
		ClassContent c = store.classContents.get(num(p.get("classContentId"), 0));
		return c == null ? fail("该内容已被删除") : ok(classContent(c));
	}

	private JSONObject addClassContent(User me, Map<String, String> p) {
		Group g = store.groups.get(num(p.get("groupId"), 0));
		if (g == null) {
			return fail("班级不存在");
		}
		ClassContent c = new ClassContent();
		c.id = store.newId();
		c.groupId = g.id;
		c.userId = me.id;
		c.type = p.get("type");
		c.title = p.get("title");
		c.content = p.get("content");
		c.pic = p.get("pic");
		c.time = now();
		store.classContents.put(c.id, c);
		return ok("发布成功", null);
	}

	/** editing or deleting: by its author or the class's owner */
	private JSONObject changeClassContent(User me, Map<String, String> p, boolean delete) {
		ClassContent c = store.classContents.get(num(p.get("classContentId"), 0));
		Group g = c == null ? null : store.groups.get(c.groupId);
		if (c == null || (c.userId != me.id && (g == null || g.owner != me.id))) {
			return fail(c == null ? "该内容已被删除" : "没有权限");
		}
		if (delete) {
			store.classContents.remove(c.id);
			return ok("删除成功", null);
		}
		c.title = p.getOrDefault("title", c.title);
		c.content = p.getOrDefault("content", c.content);
		return ok("编辑成功", null);
	}

	// ---------------------------------------------------------------- courses

	private JSONObject courses(User me, Map<String, String> p) {
		return ok(new JSONArray(store.courses.values().stream()
				.filter(c -> c.teacher == me.id && c.date.toString().equals(p.get("date")))
				.sorted((a, b) -> a.time.compareTo(b.time)).map(this::course).toList()));
	}

	private JSONObject courseDates(User me) {
		return ok(new JSONArray(store.courses.values().stream().filter(c -> c.teacher == me.id)
				.map(c -> c.date.toString()).distinct().sorted().toList()));
	}

	private JSONObject lesson(User me, Map<String, String> p) {
		Course c = myCourse(me, p.get("courseId"));
		if (c == null) {
			return fail("没有这门课程");
		}
		Store.Lesson l = c.lessons.get(p.get("type"));
		if (l == null) {
			return ok(null);
		}
		List<JSONObject> items = l.items.stream().map(i -> obj("title", i.title, "content", i.content,
				"pic", Arrays.stream(i.pic.split(";")).map(this::abs).collect(Collectors.joining(";")))).toList();
		return ok(obj("prePareLessonsContentList", new JSONArray(items), "courseName", c.name,
				"nickName", me.nickName, "createTime", String.valueOf(l.time)));
	}

	/** replaces what was published before; an empty list withdraws it */
	private JSONObject saveLesson(User me, Map<String, String> p) {
		Course c = myCourse(me, p.get("courseId"));
		if (c == null) {
			return fail("没有这门课程");
		}
		JSONArray list = array(p.getOrDefault("contentList", "[]"));
		Store.Lesson l = new Store.Lesson();
		l.time = now();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			Store.Item item = new Store.Item();
			item.title = o.optString("title");
			item.content = o.optString("content");
			item.pic = o.optString("pic");
			l.items.add(item);
		}
		if (l.items.isEmpty()) {
			c.lessons.remove(p.get("type"));
		} else {
			c.lessons.put(p.get("type"), l);
		}
		return ok("发布成功", null);
	}

	private JSONObject rollList(User me, Map<String, String> p) {
		Course c = myCourse(me, p.get("courseId"));
		Group g = c == null ? null : store.groups.get(c.groupId);
		if (g == null) {
			return fail("没有这门课程");
		}
		List<JSONObject> list = new ArrayList<>();
		for (User u : users(g.members)) {
			Store.Roll r = c.roll.getOrDefault(u.id, new Store.Roll());
			list.add(obj("userId", String.valueOf(u.id), "nickName", u.nickName, "pic", pic(u.pic), "phone", u.phone,
					"inClass", r.inClass, "finishClass", r.finishClass, "leav", r.leave));
		}
		return ok(new JSONArray(list));
	}

	/** callTheRollList: [{"inClass","finishClass","leave","id","courseId"}, ...]; a "1" ticks, anything else keeps */
	private JSONObject callTheRoll(User me, Map<String, String> p) {
		JSONArray list = array(p.getOrDefault("callTheRollList", "[]"));
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			Course c = myCourse(me, o.optString("courseId"));
			if (c == null) {
				return fail("没有这门课程");
			}
			Store.Roll r = c.roll.computeIfAbsent(o.optInt("id"), id -> new Store.Roll());
			r.inClass = "1".equals(o.optString("inClass")) ? "1" : r.inClass;
			r.finishClass = "1".equals(o.optString("finishClass")) ? "1" : r.finishClass;
			r.leave = "1".equals(o.optString("leave")) ? "1" : r.leave;
		}
		return ok("点名成功", null);
	}

	/** the ratings of my courses (of one course when courseId is sent), newest first */
	private JSONObject ratings(User me, Map<String, String> p) {
		List<Store.Rating> list = new ArrayList<>(store.ratings);
		list.removeIf(r -> myCourse(me, String.valueOf(r.courseId)) == null
				|| (p.get("courseId") != null && !p.get("courseId").equals(String.valueOf(r.courseId))));
		Collections.reverse(list);
		list.sort((a, b) -> Long.compare(b.time, a.time));
		return ok(page(list.stream().map(r -> {
			User u = store.users.get(r.userId);
			return obj("nickName", u.nickName, "pic", pic(u.pic), "score", r.score, "commentContent", r.comment,
					"createTime", String.valueOf(r.time));
		}).toList(), p));
	}

	private Course myCourse(User me, String id) {
		Course c = store.courses.get(num(id, 0));
		return c != null && c.teacher == me.id ? c : null;
	}

	// ---------------------------------------------------------------- reply shapes

	/** the signed-in user's own profile (USER_INFO); score is the average rating of the user's courses */
	private JSONObject self(User u) {
		return obj("id", String.valueOf(u.id), "userName", u.phone, "phone", u.phone, "nickName", u.nickName, "sex", u.sex,
				"birthday", u.birthday, "schoolName", u.schoolName, "job", u.job, "pic", pic(u.pic), "bigPic", pic(u.bigPic),
				"backgroundPic", pic(u.backgroundPic), "fansCount", String.valueOf(fans(u).size()),
				"followedCount", String.valueOf(u.follows.size()), "score", String.valueOf(Math.round(store.ratings.stream()
						.filter(r -> myCourse(u, String.valueOf(r.courseId)) != null).mapToInt(r -> num(r.score, 0)).average().orElse(0) * 10) / 10.0));
	}

	/** another user as the viewer sees them; isFriend 1 friends, 2 the viewer's request waits, 0 neither */
	private JSONObject person(User u, User viewer) {
		return obj("id", u.id, "userName", u.phone, "hxNum", u.phone, "hxName", u.phone, "phone", u.phone,
				"nickName", u.nickName, "remarkName", u.nickName, "sex", u.sex, "pic", pic(u.pic), "bigPic", pic(u.bigPic),
				"type", String.valueOf(u.type), "isFriend", viewer.friends.contains(u.id) ? 1 : viewer.requests.contains(u.id) ? 2 : 0,
				"followed", viewer.follows.contains(u.id) ? "1" : "0", "fansCount", fans(u).size(),
				"followedCount", String.valueOf(u.follows.size()));
	}

	private JSONObject group(Group g) {
		return obj("id", g.id, "groupName", g.groupName, "hxGroupName", g.hxGroupName, "pic", pic(g.pic), "type", g.type,
				"location", g.location, "comment", g.comment, "aboutSchool", g.aboutSchool,
				"peopleNum", String.valueOf(g.members.size() + 1));
	}

	private JSONObject mood(Mood m, User viewer) {
		return obj("msgId", m.id, "userId", m.userId, "content", m.content, "createTime", text(m.time),
				"commentsNum", m.comments.size(), "comments", new JSONArray(m.comments.stream().map(c -> {
					User s = store.users.get(c.senderId), r = store.users.get(c.receiverId);
					return obj("id", c.id, "msgId", c.msgId, "content", c.content, "createTime", text(c.time),
							"sender", obj("id", s.id, "nickName", s.nickName, "pic", pic(s.pic)),
							"receiver", r == null ? null : obj("id", r.id, "nickName", r.nickName));
				}).toList()), "user", person(store.users.get(m.userId), viewer),
				"picList", new JSONArray(m.pics.stream().map(this::abs).toList()));
	}

	private JSONObject classContent(ClassContent c) {
		User u = store.users.get(c.userId);
		return obj("classContentId", String.valueOf(c.id), "type", c.type, "title", c.title, "content", c.content,
				"pic", abs(c.pic), "createTime", String.valueOf(c.time), "nickName", u.nickName, "headPic", pic(u.pic));
	}

	private JSONObject course(Course c) {
		Group g = store.groups.get(c.groupId);
		return obj("courseId", c.id, "name", c.name, "groupId", String.valueOf(c.groupId), "className", g == null ? null : g.groupName,
				"location", c.location, "inClssTime", c.time, "status", c.status,
				"prepareLessionStatus", c.lessons.containsKey("1") ? "2" : "1");
	}

	/** {pagination, entities}: page "page" of "numPerPage" (default 5) */
	private static JSONObject page(List<JSONObject> all, Map<String, String> p) {
		int size = Math.max(1, num(p.get("numPerPage"), PAGE_SIZE)), page = Math.max(1, num(p.get("page"), 1));
		int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
		return obj("pagination", obj("totalEntityNum", all.size(), "totalPageNum", (all.size() + size - 1) / size,
				"hasNext", to < all.size() ? 1 : 0, "currentPage", String.valueOf(page)), "entities", new JSONArray(all.subList(from, to)));
	}

	private static JSONObject ok(Object data) {
		return ok("成功", data);
	}

	private static JSONObject ok(String message, Object data) {
		return reply("200", message, data);
	}

	private static JSONObject fail(String message) {
		return reply("300", message, null);
	}

	private static JSONObject reply(String code, String message, Object data) {
		return obj("status", obj("code", code, "message", message), "data", data);
	}

	/** a JSON object of key, value, key, value...; null values are left out */
	private static JSONObject obj(Object... keysAndValues) {
		return with(new JSONObject(), keysAndValues);
	}

	private static JSONObject with(JSONObject o, Object... keysAndValues) {
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONArray array(String json) {
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a JSON array: " + json, e);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** a picture path as a URL: paths relative to the base URL ("web/...") get it in front */
	private String abs(String pic) {
		return pic == null || pic.isEmpty() || pic.startsWith("http") ? pic : baseUrl() + pic;
	}

	/** a user's or class's picture: its URL, or the placeholder's when it has none */
	private String pic(String pic) {
		return abs(pic == null || pic.isEmpty() ? "web/upload/" + DEFAULT_PIC : pic);
	}

	private User byPhone(String phone) {
		return store.users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	/** a user named by id or by phone */
	private User user(String ref) {
		User u = byPhone(ref);
		return u != null ? u : store.users.get(num(ref, 0));
	}

	private List<User> users(Collection<Integer> ids) {
		return ids.stream().map(store.users::get).filter(Objects::nonNull).toList();
	}

	private List<User> fans(User u) {
		return store.users.values().stream().filter(f -> f.follows.contains(u.id)).toList();
	}

	/** the items of "[a, b]" or "[\"a\",\"b\"]" */
	private static List<String> refs(String list) {
		return list == null ? List.of() : Arrays.stream(list.replaceAll("[\\[\\]\"]", "").split(","))
				.map(String::trim).filter(s -> !s.isEmpty()).toList();
	}

	private static <T> List<T> newestFirst(Collection<T> items) {
		List<T> list = new ArrayList<>(items);
		Collections.reverse(list);
		return list;
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static long now() {
		return Instant.now().getEpochSecond();
	}

	private static String text(long seconds) {
		return TEXT_TIME.format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
	}
}
