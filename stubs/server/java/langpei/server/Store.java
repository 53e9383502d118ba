/*
 * Stand-in for the LangPei teacher app's backend server, which can't be had: the data it keeps,
 * in memory. What only the school's side creates is loaded from a seed JSON file.
 */
package langpei.server;

import java.io.BufferedReader;
import java.io.Reader;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the server knows. Ids are unique across all kinds of things.
 * <p>
 * Seed format (every list may be left out):
 * <pre>
 * {"users":   [{"id": 1, "phone": "13800000001", "password": "123456", "type": 3, "nickName": "王老师",
 *               "sex": "2", "birthday": "1988-05-04", "schoolName": "...", "job": "...", "pic": "web/..."}],
 *  "classes": [{"id": 100, "groupName": "三年级二班", "hxGroupName": "...", "owner": 1, "students": [11, 12],
 *               "location": "...", "comment": "...", "aboutSchool": "...", "pic": "web/..."}],
 *  "courses": [{"id": 200, "classId": 100, "teacher": 1, "name": "语文", "day": 0, "time": "08:00-08:45",
 *               "location": "...", "status": "2"}],
 *  "ratings": [{"courseId": 200, "userId": 11, "score": "5", "comment": "..."}]}
 * </pre>
 * Users: type 3 is a teacher (the app logs in with type 3), other types are students; password is
 * compared with what the app sends (plain text). Courses: day is the offset in days from today,
 * time "HH:mm-HH:mm", status "1" not started, "2" in class, "3" ended. A rating is dated at the end
 * of its course. Pictures are absolute URLs or paths relative to the server's base URL ("web/...").
 */
public class Store {
	public static class User {
		public int id, type;
		public String phone, password, nickName, sex, birthday, schoolName, job, pic, bigPic, backgroundPic;
		public final Set<Integer> friends = new LinkedHashSet<>();
		/** users this one asked to be friends with, not yet answered */
		public final Set<Integer> requests = new LinkedHashSet<>();
		public final Set<Integer> follows = new LinkedHashSet<>();
	}

	public static class Group {
		public int id, owner, type = 1;
		public String groupName, hxGroupName, comment, aboutSchool, location, pic;
		/** members other than the owner */
		public final List<Integer> members = new ArrayList<>();
	}

	public static class Course {
		public int id, groupId, teacher;
		public String name, time, location, status;
		public LocalDate date;
		/** by type: "1" teaching points, "2" homework */
		public final Map<String, Lesson> lessons = new HashMap<>();
		/** by student id */
		public final Map<Integer, Roll> roll = new HashMap<>();
	}

	public static class Lesson {
		public long time;
		public final List<Item> items = new ArrayList<>();
	}

	public static class Item {
		public String title, content, pic;
	}

	public static class Roll {
		public String inClass = "0", finishClass = "0", leave = "0";
	}

	public static class Rating {
		public int courseId, userId;
		public String score, comment;
		public long time;
	}

	public static class Mood {
		public int id, userId;
		public String content;
		public long time;
		public final List<String> pics = new ArrayList<>();
		public final List<Comment> comments = new ArrayList<>();
	}

	public static class Comment {
		/** receiverId 0: a comment on the mood itself, not a reply to someone */
		public int id, msgId, senderId, receiverId;
		public String content;
		public long time;
	}

	/** a class picture or announcement */
	public static class ClassContent {
		public int id, groupId, userId;
		public String type, title, content, pic;
		public long time;
	}

	public static class Feedback {
		public int userId;
		public String key, value, type;
		public long time;
	}

	public static class ChatMessage {
		public int senderId;
		public String receiver, msgType, chatType, content, file;
		public long time;
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	/** PHPSESSID to user id (0 for a session opened by a verification code, before login) */
	public final Map<String, Integer> sessions = new HashMap<>();
	/** phone to the last verification code sent to it */
	public final Map<String, String> codes = new HashMap<>();
	public final Map<Integer, Group> groups = new LinkedHashMap<>();
	public final Map<Integer, Course> courses = new LinkedHashMap<>();
	public final List<Rating> ratings = new ArrayList<>();
	public final Map<Integer, Mood> moods = new LinkedHashMap<>();
	public final Map<Integer, ClassContent> classContents = new LinkedHashMap<>();
	public final List<Feedback> feedback = new ArrayList<>();
	public final List<ChatMessage> messages = new ArrayList<>();
	private int nextId = 1;

	public Store(Reader seed) {
		try {
			JSONObject s = new JSONObject(new BufferedReader(seed).lines().collect(Collectors.joining("\n")));
			for (JSONObject o : list(s, "users")) {
				User u = new User();
				u.id = seeded(o.getInt("id"));
				u.phone = o.getString("phone");
				u.password = o.optString("password", null);
				u.type = o.optInt("type", 1);
				u.nickName = o.optString("nickName", u.phone);
				u.sex = o.optString("sex", null);
				u.birthday = o.optString("birthday", null);
				u.schoolName = o.optString("schoolName", null);
				u.job = o.optString("job", null);
				u.pic = u.bigPic = o.optString("pic", null);
				users.put(u.id, u);
			}
			for (JSONObject o : list(s, "classes")) {
				Group g = new Group();
				g.id = seeded(o.getInt("id"));
				g.owner = o.getInt("owner");
				g.groupName = o.optString("groupName");
				g.hxGroupName = o.optString("hxGroupName", null);
				g.location = o.optString("location", null);
				g.comment = o.optString("comment", null);
				g.aboutSchool = o.optString("aboutSchool", null);
				g.pic = o.optString("pic", null);
				JSONArray students = o.optJSONArray("students");
				for (int i = 0; students != null && i < students.length(); i++) {
					g.members.add(students.getInt(i));
				}
				groups.put(g.id, g);
			}
			for (JSONObject o : list(s, "courses")) {
				Course c = new Course();
				c.id = seeded(o.getInt("id"));
				c.groupId = o.getInt("classId");
				c.teacher = o.getInt("teacher");
				c.name = o.optString("name");
				c.date = LocalDate.now().plusDays(o.optInt("day"));
				c.time = o.getString("time");
				c.location = o.optString("location");
				c.status = o.optString("status", "1");
				courses.put(c.id, c);
			}
			for (JSONObject o : list(s, "ratings")) {
				Rating r = new Rating();
				r.courseId = o.getInt("courseId");
				r.userId = o.getInt("userId");
				r.score = o.optString("score");
				r.comment = o.optString("comment");
				Course c = courses.get(r.courseId);
				r.time = c.date.atTime(LocalTime.parse(c.time.split("-")[1])).atZone(ZoneId.systemDefault()).toEpochSecond();
				ratings.add(r);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad seed: " + e.getMessage(), e);
		}
	}

	/** a fresh id */
	int newId() {
		return nextId++;
	}

	private int seeded(int id) {
		nextId = Math.max(nextId, id + 1);
		return id;
	}

	private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}
}
