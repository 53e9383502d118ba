/*
 * Robolectric tests that drive the teacher app's home tab and the screens it opens, against an
 * in-process test server whose Store they read and change under the store's own lock. Each test
 * logs in through home(), which waits for today's course list, then clicks, types and taps through
 * the real views. Results between screens are handed over by hand with back() or forwarded(),
 * because Robolectric does not route them. Gallery pictures are files in the cache directory,
 * registered as content URIs before a screen asks for them. Assertions check both what the screens
 * show and what the server stored.
 */
package com.example.langpeiteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ZalteZa.photo.activity.AlbumActivity;
import com.ZalteZa.photo.activity.GalleryActivity;
import com.example.langpeiteacher.activity.AddClassImageActivity;
import com.example.langpeiteacher.activity.BalanceScoreActivity;
import com.example.langpeiteacher.activity.CalendarActivity;
import com.example.langpeiteacher.activity.CallTheRollActivity;
import com.example.langpeiteacher.activity.CourseListActivity;
import com.example.langpeiteacher.activity.CoursePointActivity;
import com.example.langpeiteacher.activity.CreateClassPointImageActivity;
import com.example.langpeiteacher.activity.CreateClassWorkImageActivity;
import com.example.langpeiteacher.activity.CreatePointActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.MyFansActivity;
import com.example.langpeiteacher.activity.MyFollowedActivity;
import com.example.langpeiteacher.activity.MySelfActivity;
import com.example.langpeiteacher.protocol.SESSION;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import langpei.server.Store;

/** The home tab and what it opens: B1-B9, D6, G1, and the photo helpers (H1) they use. */
public class HomeTest extends AppTestBase {
	/** teacher 600 has today's courses 数学 (in class), 语文, 英语 (in class), 科学; 601 edits a profile */
	private static final String TEACHER6 = "16000000001", TEACHER601 = "16000000002";
	/**
	 * Every picture phoneImage writes gets these same bytes, so pictures differ only by file name,
	 * which is what the upload path assertions match on.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/**
	 * Runs before every test and before any phoneImage call in its body, so pictures a test adds
	 * come after whatever phonePictures() sets up.
	 */
	@Before
	public void noPhoneImages() {
		phonePictures();
	}

	/**
	 * Runs once for the whole class, so both follow links are in the shared store for every test.
	 * The fans test relies on user 611 following 601 (one fan) and 601 following 612.
	 */
	@BeforeClass
	public static void follows() {
		// The server answers on its own thread, so store changes are made under the store's lock.
		synchronized (server.store()) {
			server.store().users.get(611).follows.add(601); // a student follows teacher 601
			server.store().users.get(601).follows.add(612);
		}
	}

	/** A picture in the phone's gallery (a file the test wrote; the resolver opens it); its content URI. */
	private static Uri phoneImage(String name) throws Exception {
		// The file name is kept in the stored path, which is how later assertions such as
		// _board.png tell uploaded pictures apart.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), PNG);
		PhonePictures.paths.add(file.getPath());
		// The id is the list size after adding, so ids follow insertion order: the first picture
		// gets 1, the second 2.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PhonePictures.paths.size());
		// The supplier opens a new stream on every call, so the picture can be read more than
		// once, for example for a preview and again for saving.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// A supplier cannot throw checked exceptions, so a missing file fails the test as
				// an AssertionError.
				throw new AssertionError(e);
			}
		});
		return uri;
	}

	/** Logs in and shows the main screen with its home tab, once today's courses are in. */
	private static MainActivity home(String phone) throws Exception {
		MainActivity main = logInToMain(phone).get();
		AdapterView<?> courses = main.findViewById(R.id.lv_course);
		// A non-null adapter means the course reply has arrived. Rows read before that would be
		// empty.
		waitFor(() -> courses.getAdapter() != null);
		return main;
	}

	private static void click(Activity screen, int id) {
		// Looks up the id in the whole window's decor view, so views outside the content frame are
		// found too.
		click(screen.getWindow().getDecorView(), id);
	}

	private static void type(Activity screen, int id, String text) {
		type(screen.getWindow().getDecorView(), id, text);
	}

	/** Hands a finished child's result back to the screen that started it. */
	private static void back(Activity parent, Activity child) {
		// The child's own starting intent is the key that receiveResult matches against the
		// intents the parent started. It only works when the parent started this child itself.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Hands a finished child's result, forwarded by the screens between, back to parent under its request code, as Android does. */
	private static void forwarded(Activity parent, int requestCode, Activity child) {
		// With FLAG_ACTIVITY_FORWARD_RESULT the result skips the screens in between and reaches
		// the first screen under that screen's own request code. callOnActivityResult is used
		// because there is no started intent of the parent's to match.
		assertTrue(child + " answers no one", (child.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The texts of the view id in every row the list's adapter makes (headers and footers have none). */
	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<>();
		// The adapter is checked on every pass, so a list that has not loaded yet gives an empty
		// list rather than an exception, and waitFor can poll this method.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView text = row(list, i).findViewById(id);
			// Rows without the view, such as the pull-to-refresh header at position 0, are
			// skipped. The result can therefore be shorter than getCount().
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds a fresh row with no convertView, not the one on screen. Listeners the adapter
		// sets on the row's children are still there, so clicks on them work.
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	private static void tap(AdapterView<?> list, int position) {
		// The id passed is the position. Idling the main looper runs posted work, so a screen the
		// click starts is there before next() looks for it.
		list.performItemClick(null, position, position);
		// Course list positions count the refresh header, so tap(courses, 2) is the second course
		// in texts(), not the third.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void dialogClick(int id) {
		// The dialogs reuse these ids for different choices. For example, tv_exit_account is the
		// album choice in the picture dialog and tv_exit_login is the camera choice.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
	}

	private static void dialogType(String text) {
		// Each dialog typed into here has its single input under et_change_name.
		type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.et_change_name, text);
	}

	/** Picks the album's pictures at these positions from a screen's picture grid, as H1 does; the album. */
	private static AlbumActivity pickFromAlbum(ActivityController<?> screen, int... positions) {
		AdapterView<?> grid = screen.get().findViewById(R.id.gv_pic);
		// The last grid cell is the add cell, and tapping it opens the source dialog.
		tap(grid, grid.getAdapter().getCount() - 1);
		dialogClick(R.id.tv_exit_account);
		// Pausing and stopping the screen mirrors Android covering it with the album. The matching
		// restart and resume make it run its return path and redraw the grid with the picked
		// pictures.
		screen.pause().stop();
		AlbumActivity album = next(screen.get(), AlbumActivity.class);
		// The album lists the newest picture first. With board.png then desk.png added, position 0
		// is desk and position 1 is board.
		for (int position : positions) {
			tap(album.findViewById(R.id.gv_album), position);
		}
		click(album, R.id.tv_album_ok);
		assertTrue(album.isFinishing());
		screen.restart().resume();
		return album;
	}

	/** A picture the app saved as temp.png and uploaded (or its thumbnail). */
	private static boolean uploaded(String url) {
		// Pattern.quote makes dots and colons in the base URL literal. A null URL gives false, so
		// waitFor can poll before the field is set. For example, base +
		// "web/upload/17_temp_thumb.png" matches.
		return url != null && url.matches(Pattern.quote(server.baseUrl()) + "web/upload/\\d+_temp(_thumb)?\\.png");
	}

	private static Store.User user(int id) {
		synchronized (server.store()) {
			return server.store().users.get(id);
		}
	}

	private static Store.Course course(int id) {
		synchronized (server.store()) {
			return server.store().courses.get(id);
		}
	}

	@Test
	public void homeShowsTodaysCourses() throws Exception {
		MainActivity main = home(TEACHER6);
		AdapterView<?> courses = main.findViewById(R.id.lv_course);
		assertEquals(List.of("数学", "语文", "英语", "科学"), texts(courses, R.id.tv_course_name));
		assertEquals(List.of("教学楼101", "教学楼101", "教学楼205", "实验室"), texts(courses, R.id.tv_course_location));
		// A gesture is synthesised with y going 0, 40 up to 440: a DOWN at 0, MOVEs at 40 through
		// 400, and the UP at 440, twelve events in all.
		long now = SystemClock.uptimeMillis(); // pulled down to refresh, let go: the header closes on the reply
		for (int y = 0; y <= 440; y += 40) {
			courses.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 0 ? MotionEvent.ACTION_DOWN : y < 440 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, y, 0));
		}
		// Row 0 is the refresh header, and its first child is the status text. It must read as
		// refreshing right after release and change once the reply lands.
		TextView header = (TextView) ((ViewGroup) row(courses, 0)).getChildAt(0);
		assertTrue(header.getText().toString().startsWith("正在刷新"));
		waitFor(() -> !header.getText().toString().startsWith("正在刷新"));
	}

	@Test
	public void coursesByNextDayAndCalendar() throws Exception {
		MainActivity main = home(TEACHER6);
		click(main, R.id.tv_search_more_one);
		CourseListActivity list = next(main, CourseListActivity.class);
		AdapterView<?> courses = list.findViewById(R.id.lv_course);
		// Today's list must show the same four courses as the home tab before moving to the next
		// day.
		waitFor(() -> texts(courses, R.id.tv_course_name).size() == 4);
		click(list, R.id.tv_next_day);
		waitFor(() -> texts(courses, R.id.tv_course_name).equals(List.of("美术")));
		tap(courses, 0); // tomorrow's 美术 (09:00-09:45) ends tomorrow
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 1);
		// set() leaves the current milliseconds in place, so both sides drop them with /1000*1000.
		// The result is tomorrow at 09:45:00.000, the end of the one course shown that day.
		end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE), 9, 45, 0);
		assertEquals(end.getTimeInMillis() / 1000 * 1000, started(list, CoursePointActivity.class).getLongExtra("finishTime", 0));
		click(list, R.id.ll_date_select);
		// Opening the calendar waits on asynchronous work, so the started intent is polled before
		// next() takes it.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		CalendarActivity calendar = next(list, CalendarActivity.class);
		// The calendar gets a list extra with three entries for this teacher.
		assertEquals(3, calendar.getIntent().getStringArrayListExtra("mCourseList").size());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
		// Scrolling and then idling lays out yesterday's month, so cell() can find its view.
		picker.scrollToDate(yesterday.getTime());
		shadowOf(Looper.getMainLooper()).idle();
		cell(picker, yesterday).performClick();
		// The calendar was started by the list screen directly, so back() applies, and the list
		// reloads for the picked day.
		back(list, calendar);
		waitFor(() -> texts(courses, R.id.tv_course_name).equals(List.of("音乐")));
	}

	@Test
	public void textPointsPublishedThenShown() throws Exception {
		MainActivity main = home(TEACHER6);
		// Position 2 is the second course, because of the header at 0.
		tap(main.findViewById(R.id.lv_course), 2); // 语文, not started
		CoursePointActivity point = next(main, CoursePointActivity.class);
		waitFor(() -> point.findViewById(R.id.ll_point_null).getVisibility() == View.VISIBLE);
		click(point, R.id.tv_create_point);
		CreatePointActivity words = next(point, CreatePointActivity.class);
		type(words, R.id.et_input_point_content, "分数"); // the back key asks before the text is lost
		// A full down-and-up pair is sent, because the back handling reacts to the key event, not
		// to onBackPressed alone.
		words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(words.isFinishing());
		dialogClick(R.id.tv_cancel_btn);
		click(words, R.id.tv_photo_publish); // to pictures and back
		CreateClassPointImageActivity images = next(words, CreateClassPointImageActivity.class);
		click(images, R.id.tv_word_publish);
		// The text and picture forms switch between each other, so this is a new text form two
		// screens below the course screen.
		CreatePointActivity create = next(images, CreatePointActivity.class);
		ViewGroup items = create.findViewById(R.id.ll_point);
		// The third item's add control adds a fourth item at index 3, whose title is then edited
		// through the dialog.
		items.getChildAt(2).findViewById(R.id.ll_add_more_point).performClick();
		items.getChildAt(3).findViewById(R.id.tv_edit).performClick();
		dialogClick(R.id.tv_sure_btn);
		assertEquals("名称不能为空", lastToast());
		dialogType("课后练习");
		dialogClick(R.id.tv_sure_btn);
		List<String> contents = List.of("分数加法", "通分", "会做加法", "练习册第5页");
		// Items 0 to 3 get the four contents in order, the last one being the added item.
		for (int i = 0; i < 4; i++) {
			type(items.getChildAt(i), R.id.et_input_point_content, contents.get(i));
		}
		click(create, R.id.tv_my);
		waitFor(create::isFinishing);
		// The result passes over the text and picture forms between, so it comes back under the
		// course screen's request code 1.
		forwarded(point, 1, create); // 1: the points form's request
		AdapterView<?> list = point.findViewById(R.id.lv_course_point);
		waitFor(() -> list.getAdapter() != null);
		// The three fixed titles come first and the added item's title follows them.
		assertEquals(List.of("教学重点", "教学难点", "预期收获", "课后练习"), texts(list, R.id.tv_course_point_title));
		assertEquals(contents, texts(list, R.id.tv_course_point_content));
		assertEquals(View.VISIBLE, point.findViewById(R.id.tv_my).getVisibility()); // not started: editable
		click(point, R.id.tv_my); // edited: the loaded extra item keeps its title, one more is added
		CreatePointActivity edit = next(point, CreatePointActivity.class);
		ViewGroup edited = edit.findViewById(R.id.ll_point);
		// On editing, the loaded extra item sits at index 3, so its add control creates index 4.
		edited.getChildAt(3).findViewById(R.id.ll_add_more_point).performClick();
		edited.getChildAt(4).findViewById(R.id.tv_edit).performClick();
		dialogType("板书设计");
		dialogClick(R.id.tv_sure_btn);
		click(edit, R.id.tv_my);
		waitFor(edit::isFinishing);
		// The edit form was started by the course screen itself, so back() is enough here.
		back(point, edit);
		waitFor(() -> texts(list, R.id.tv_course_point_title).size() == 5);
		assertEquals(List.of("教学重点", "教学难点", "预期收获", "课后练习", "板书设计"), texts(list, R.id.tv_course_point_title));
	}

	@Test
	public void imagePointsWithAlbumPicturesThenEdited() throws Exception {
		phoneImage("board.png");
		phoneImage("desk.png"); // the album shows the newest first
		MainActivity main = home(TEACHER6);
		// The class picture screen is built directly with a group and a type extra. Its album pick
		// is cancelled with nothing chosen, to show that entry and exit leave nothing behind.
		AddClassImageActivity classPicture = Robolectric.buildActivity(AddClassImageActivity.class,
				new Intent().putExtra("groupId", "621").putExtra("type", "1")).setup().get();
		tap(classPicture.findViewById(R.id.gv_pic), 0);
		dialogClick(R.id.tv_exit_account); // its album, one picture at most; left with none
		click(classPicture, R.id.ll_back_btn);
		// Position 4 is the fourth course, counting the header.
		tap(main.findViewById(R.id.lv_course), 4); // 科学, not started
		CoursePointActivity point = next(main, CoursePointActivity.class);
		waitFor(() -> point.findViewById(R.id.ll_point_null).getVisibility() == View.VISIBLE);
		click(point, R.id.tv_create_point);
		CreatePointActivity words = next(point, CreatePointActivity.class);
		click(words, R.id.tv_photo_publish);
		ActivityController<CreateClassPointImageActivity> images = open(words, CreateClassPointImageActivity.class);
		click(images.get(), R.id.tv_register_btn);
		assertEquals("请选择图片上传", lastToast());
		// Position 1 is board.png, the older picture. The album's done button shows this form's
		// limit of nine.
		assertEquals("完成(1/9)", text(pickFromAlbum(images, 1), R.id.tv_album_ok)); // this form's own limit
		// One picture plus the trailing add cell makes two grid cells.
		assertEquals(2, ((AdapterView<?>) images.get().findViewById(R.id.gv_pic)).getAdapter().getCount()); // and an add cell
		click(images.get(), R.id.tv_register_btn);
		assertEquals("请输入课程描述", lastToast());
		type(images.get(), R.id.et_trend_content, "观察植物");
		// The first upload is refused, and the form must send the picture again only once on the
		// next publish.
		refusedUpload(images.get()); // then sent again: the picture once
		click(images.get(), R.id.tv_register_btn);
		waitFor(images.get()::isFinishing);
		forwarded(point, 1, images.get()); // 1: the points form's request
		waitFor(() -> "观察植物".equals(text(point, R.id.tv_point_text)));
		// The homework tab hides the point picture area. Coming back shows it again once loaded.
		click(point, R.id.iv_titletext_point); // to homework: none, and the picture points hidden
		waitFor(() -> point.findViewById(R.id.ll_point_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, point.findViewById(R.id.ll_point_image).getVisibility());
		click(point, R.id.iv_titletext_work);
		waitFor(() -> point.findViewById(R.id.ll_point_image).getVisibility() == View.VISIBLE);
		// Points are stored under lesson key "1". The uploaded name keeps the gallery file name.
		String pic = course(635).lessons.get("1").items.get(0).pic;
		assertTrue(pic, pic.matches("web/upload/\\d+_board\\.png"));
		// editing keeps the published picture and adds one
		click(point, R.id.tv_my);
		ActivityController<CreateClassPointImageActivity> edit = open(point, CreateClassPointImageActivity.class);
		// Position 0 is desk.png, the newest. The new picture is stored first, followed by the
		// kept one after a semicolon.
		pickFromAlbum(edit, 0);
		type(edit.get(), R.id.et_trend_content, "观察叶子");
		click(edit.get(), R.id.tv_register_btn);
		waitFor(edit.get()::isFinishing);
		Store.Item item = course(635).lessons.get("1").items.get(0);
		assertTrue(item.pic, item.pic.matches("web/upload/\\d+_desk\\.png;" + pic));
		assertEquals("观察叶子", item.content);
	}

	@Test
	public void homeworkTextOnlyThenEditedWithCameraPictures() throws Exception {
		MainActivity main = home(TEACHER6);
		// Position 1 is the first course, counting the header.
		tap(main.findViewById(R.id.lv_course), 1); // 数学, no points
		CoursePointActivity point = next(main, CoursePointActivity.class);
		// Homework is stored under lesson key "2", as read at the end.
		click(point, R.id.iv_titletext_point); // to homework: none yet
		waitFor(() -> "你还未发布任何作业哦".equals(text(point, R.id.tv_hint_no_point)));
		click(point, R.id.tv_create_point);
		ActivityController<CreateClassWorkImageActivity> create = open(point, CreateClassWorkImageActivity.class);
		click(create.get(), R.id.tv_register_btn);
		assertEquals("题目描述不能为空", lastToast());
		type(create.get(), R.id.et_trend_content, "背诵乘法口诀"); // text alone
		click(create.get(), R.id.tv_register_btn);
		waitFor(create.get()::isFinishing);
		back(point, create.get());
		waitFor(() -> "背诵乘法口诀".equals(text(point, R.id.tv_work_content)));
		// Text-only homework leaves the picture grid with no cells at all.
		assertEquals(0, ((AdapterView<?>) point.findViewById(R.id.gv_work_image)).getAdapter().getCount());
		click(point, R.id.tv_my); // edited: camera pictures added
		ActivityController<CreateClassWorkImageActivity> work = open(point, CreateClassWorkImageActivity.class);
		AdapterView<?> grid = work.get().findViewById(R.id.gv_pic);
		// Each round taps the add cell, chooses the camera, and answers the capture intent with a
		// 64x64 bitmap in the "data" extra, giving two pictures.
		for (int shot = 1; shot <= 2; shot++) {
			tap(grid, grid.getAdapter().getCount() - 1);
			dialogClick(R.id.tv_exit_login); // 拍照
			Intent camera = shadowOf(work.get()).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			shadowOf(work.get()).receiveResult(camera, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		}
		// Tapping a picture, not the add cell, opens the gallery on it. Its title 1/2 is the first
		// of two.
		tap(grid, 0); // the first shown in the gallery and taken out again
		work.pause().stop();
		GalleryActivity gallery = next(work.get(), GalleryActivity.class);
		assertEquals("1/2", text(gallery, R.id.tv_gallery_title));
		click(gallery, R.id.tv_gallery_delete);
		click(gallery, R.id.tv_gallery_back);
		work.restart().resume();
		// After deleting one of the two, one picture and the add cell remain.
		assertEquals(2, grid.getAdapter().getCount()); // one picture and the add cell
		type(work.get(), R.id.et_trend_content, "完成练习册第5页");
		refusedUpload(work.get());
		click(work.get(), R.id.tv_register_btn);
		waitFor(work.get()::isFinishing);
		back(point, work.get());
		waitFor(() -> "完成练习册第5页".equals(text(point, R.id.tv_work_content)));
		String pic = course(630).lessons.get("2").items.get(0).pic;
		// Camera pictures are saved under number-only names, unlike gallery ones, so the stored
		// path is all digits.
		assertTrue(pic, pic.matches("web/upload/\\d+_\\d+\\.png"));
		click(point, R.id.iv_titletext_work); // back to points: none
		waitFor(() -> point.findViewById(R.id.ll_point_null).getVisibility() == View.VISIBLE);
		assertEquals("你还未发布任何教学重点哦", text(point, R.id.tv_hint_no_point));
	}

	/** The roll call of a home course row (its roll-call button). */
	private static CallTheRollActivity rollCall(MainActivity main, int row) throws Exception {
		// Clicks the roll-call button in the row, which opens the roll-call screen without the row
		// itself being tapped.
		row(main.findViewById(R.id.lv_course), row).findViewById(R.id.tv_named).performClick();
		CallTheRollActivity roll = next(main, CallTheRollActivity.class);
		// The student list's adapter is set when the reply arrives, so rows exist after this
		// returns.
		waitFor(() -> students(roll).getAdapter() != null);
		return roll;
	}

	private static AdapterView<?> students(CallTheRollActivity roll) {
		return roll.findViewById(R.id.lv_call_of_roll);
	}

	/**
	 * box is the id of a checkbox in the row: in class, class over, or leave.
	 */
	private static void tick(CallTheRollActivity roll, int row, int box) {
		row(students(roll), row).findViewById(box).performClick();
	}

	private static void publish(CallTheRollActivity roll) throws Exception {
		click(roll, R.id.tv_my);
		// The screen finishes only after the server accepts the roll call, so the store can be
		// read right after.
		waitFor(roll::isFinishing);
	}

	@Test
	public void rollCallIsPostedAndReadBack() throws Exception {
		MainActivity main = home(TEACHER6);
		// Row 3 is the third course, counting the header.
		CallTheRollActivity roll = rollCall(main, 3); // 英语, class 621
		assertEquals(List.of("吴敏"), texts(students(roll), R.id.tv_student_name));
		tick(roll, 0, R.id.iv_class_begin);
		publish(roll);
		roll = rollCall(main, 1); // 数学, another class: its own students are sent
		assertEquals(List.of("孙丽", "周强"), texts(students(roll), R.id.tv_student_name));
		tick(roll, 1, R.id.iv_class_begin);
		publish(roll);
		// Only the ticked second student is in class for course 630. Course 632 holding only
		// student 613 shows the second publish did not add the other class's students to it.
		assertEquals("1", course(630).roll.get(612).inClass);
		assertEquals(Set.of(613), course(632).roll.keySet());
		roll = rollCall(main, 3); // read back: in class, so class over may be ticked now
		// Once read back as in class, the in-class box can no longer be clicked.
		assertEquals(false, row(students(roll), 0).findViewById(R.id.iv_class_begin).isClickable());
		tick(roll, 0, R.id.iv_class_over);
		publish(roll);
		assertEquals("1", course(632).roll.get(613).finishClass);
	}

	@Test
	public void rollCallAllowsOneBoxAndClassOverOnlyAfterClass() throws Exception {
		MainActivity main = home(TEACHER6);
		CallTheRollActivity roll = rollCall(main, 1); // 数学: 孙丽 not yet in class
		// The class-over box is refused for a student not yet called in class.
		tick(roll, 0, R.id.iv_class_over);
		assertEquals("该同学还没有上课点名", lastToast());
		tick(roll, 0, R.id.iv_class_begin);
		tick(roll, 0, R.id.iv_leave);
		assertEquals("只能同时勾选一个", lastToast());
		publish(roll);
		// Only one box was accepted, so the stored roll call is in class "1" and leave "0".
		assertEquals(List.of("1", "0"), List.of(course(630).roll.get(611).inClass, course(630).roll.get(611).leave));
		roll = rollCall(main, 1);
		click(roll, R.id.iv_class_all_begin);
		click(roll, R.id.iv_class_all_over);
		assertEquals("不能同时全选上课和下课", lastToast());
		// Holding the store's lock from opening until the assertion is what keeps the student list
		// from arriving before the taps. The over box, tapped first, must end unchecked.
		synchronized (server.store()) { // the select-all boxes tapped before the list is in
			row(main.findViewById(R.id.lv_course), 1).findViewById(R.id.tv_named).performClick();
			CallTheRollActivity early = next(main, CallTheRollActivity.class);
			click(early, R.id.iv_class_all_over);
			click(early, R.id.iv_class_all_begin);
			assertFalse(((CheckBox) early.findViewById(R.id.iv_class_all_over)).isChecked());
		}
	}

	@Test
	public void ratingsListed() throws Exception {
		MainActivity main = home(TEACHER6);
		// The rows rated 4 and 5 give (4 + 5) / 2 = 4.5 as the shown average.
		waitFor(() -> "4.5".equals(text(main, R.id.tv_balance))); // the average of the two below
		click(main, R.id.rl_balance_score);
		BalanceScoreActivity scores = next(main, BalanceScoreActivity.class);
		AdapterView<?> list = scores.findViewById(R.id.xlv_course_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(List.of("周强", "孙丽"), texts(list, R.id.tv_name));
		assertEquals(List.of("题讲懂了", "歌很好听"), texts(list, R.id.tv_content));
		// The second row holds the 5-star rating.
		assertEquals(5f, ((RatingBar) row(list, 1).findViewById(R.id.rb_balance_score)).getRating(), 0);
	}

	@Test
	public void backgroundPictureChanged() throws Exception {
		Uri picture = phoneImage("sky.png");
		// The picture paths are only taken while external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = home(TEACHER601);
		click(main, R.id.tv_click_zone);
		dialogClick(R.id.tv_exit_account); // 本地相册
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// The chosen picture is saved as temp.png and uploaded before the background field matches
		// the upload pattern.
		waitFor(() -> uploaded(user(601).backgroundPic)); // temp.png, saved from the picture
		waitFor(() -> shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "setIamgeView".equals(i.getAction())));
		click(main, R.id.tv_click_zone);
		// A cancelled camera reply must start nothing, so no crop screen follows.
		dialogClick(R.id.tv_exit_login); // 拍照, cancelled: nothing to crop
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		click(main, R.id.tv_click_zone);
		dialogClick(R.id.tv_exit_login); // 拍照, then the crop screen
		Intent camera = shadowOf(main).getNextStartedActivity();
		// A successful camera reply, even with an empty intent, starts the crop screen. The crop's
		// bitmap becomes the background.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		ImageView background = main.findViewById(R.id.iv_bg);
		// The shown bitmap must not be recycled after being set. A second setIamgeView broadcast
		// marks the second change.
		assertFalse(((BitmapDrawable) background.getDrawable()).getBitmap().isRecycled());
		waitFor(() -> shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "setIamgeView".equals(i.getAction())).count() == 2);
	}

	@Test
	public void profileEditedWithItsChecks() throws Exception {
		Uri face = phoneImage("face.png");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = home(TEACHER601);
		click(main, R.id.iv_head);
		MySelfActivity me = next(main, MySelfActivity.class);
		waitFor(() -> "钱老师".equals(text(me, R.id.tv_name)));
		assertEquals("女", text(me, R.id.tv_sex));
		assertEquals("实验小学", text(me, R.id.tv_inSchool));
		click(me, R.id.rv_change_name);
		// An empty name and a Latin-letter name are each rejected with their own toast, and the
		// dialog stays open between them.
		for (String[] check : new String[][] { { "", "名称不能为空" }, { "Tom", "请输入正确的名称" } }) {
			dialogType(check[0]);
			dialogClick(R.id.tv_sure_btn);
			assertEquals(check[1], lastToast());
		}
		dialogType("李四");
		dialogClick(R.id.tv_sure_btn);
		assertEquals("李四", text(me, R.id.tv_name));
		click(me, R.id.rv_change_sex);
		dialogClick(R.id.tv_exit_login);
		assertEquals("男", text(me, R.id.tv_sex));
		click(me, R.id.rv_change_birth);
		DatePicker date = ShadowDialog.getLatestDialog().findViewById(R.id.dp_birthday);
		// A birthday in next year is refused with the sure_birthday message.
		date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		dialogClick(R.id.tv_sure_btn);
		assertEquals(me.getString(R.string.sure_birthday), lastToast());
		// DatePicker months count from zero, so month 5 is shown as 06.
		date.updateDate(1991, 5, 6);
		dialogClick(R.id.tv_sure_btn);
		assertEquals("1991-06-06", text(me, R.id.tv_birth_date));
		click(me, R.id.rv_change_phone);
		// A seven-digit number fails the length check, and an eleven-digit one starting 12 fails
		// the format check.
		for (String[] check : new String[][] { { "1380000", "请填写11位手机号" }, { "12800000000", "请输入正确的手机号" } }) {
			dialogType(check[0]);
			dialogClick(R.id.tv_sure_btn);
			assertEquals(check[1], lastToast());
		}
		dialogClick(R.id.tv_cancel_btn);
		click(me, R.id.rv_change_headimage);
		dialogClick(R.id.tv_exit_account); // 本地相册, then the crop screen
		Intent pick = shadowOf(me).getNextStartedActivity();
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(face));
		Intent crop = shadowOf(me).getNextStartedActivity();
		// The crop screen gets the picked picture's URI as its data.
		assertEquals(face, crop.getData());
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		click(me, R.id.tv_register_btn);
		// Saving before the avatar upload's reply is refused with the network message. The
		// thumbnail field, read by reflection, being set marks the reply.
		assertEquals("网络状况不良请重试！", lastToast()); // the new avatar's upload has not answered yet
		waitFor(() -> ReflectionHelpers.getField(me, "userPicThumb") != null);
		// the edits are still unsaved after the upload's reply: back asks first, and the screen stays
		me.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		me.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With unsaved edits, back opens a confirm dialog instead of finishing.
		assertFalse(me.isFinishing());
		dialogClick(R.id.tv_cancel_btn);
		click(me, R.id.tv_register_btn);
		waitFor(me::isFinishing);
		assertEquals(me.getString(R.string.edit_userinfo_sucess), lastToast());
		Store.User teacher = user(601);
		// Choosing tv_exit_login in the sex dialog stores "1"; tv_exit_account below stores "2".
		assertEquals(List.of("李四", "1", "1991-06-06"), List.of(teacher.nickName, teacher.sex, teacher.birthday));
		assertTrue(teacher.pic, uploaded(teacher.pic));
		// sex changed alone, with no new avatar: saved, and the avatar kept
		String avatar = teacher.pic;
		click(main, R.id.iv_head);
		MySelfActivity again = next(main, MySelfActivity.class);
		waitFor(() -> "李四".equals(text(again, R.id.tv_name)));
		click(again, R.id.rv_change_sex);
		dialogClick(R.id.tv_exit_account);
		click(again, R.id.tv_register_btn);
		waitFor(again::isFinishing);
		// teacher is the store's own object, so it shows the second save, and the avatar path
		// stays the uploaded one.
		assertEquals(List.of("2", avatar), List.of(teacher.sex, teacher.pic));
	}

	@Test
	public void profileIsAskedForAgainAfterAFailedReply() throws Exception {
		MainActivity main = home(TEACHER601);
		String sid = SESSION.getInstance().sid;
		Integer teacher;
		synchronized (server.store()) {
			// Removing the session makes the server reject the profile request, shown as the
			// expired toast.
			teacher = server.store().sessions.remove(sid);
		}
		click(main, R.id.iv_head);
		MySelfActivity me = next(main, MySelfActivity.class);
		waitFor(() -> "登录已过期，请重新登录".equals(lastToast()));
		synchronized (server.store()) {
			server.store().sessions.put(sid, teacher);
		}
		// After the session is put back, the screen shows the stored name without further input,
		// so it requests the profile again.
		waitFor(() -> user(601).nickName.equals(text(me, R.id.tv_name)));
	}

	@Test
	public void fansAndFollowsListedFollowedAndUnfollowed() throws Exception {
		MainActivity main = home(TEACHER601);
		// User 611's follow from the class setup is the one fan.
		waitFor(() -> "1".equals(text(main, R.id.tv_fans)));
		click(main, R.id.rl_my_fans);
		AdapterView<?> fans = next(main, MyFansActivity.class).findViewById(R.id.lv_my_fans_followed);
		waitFor(() -> fans.getAdapter() != null);
		assertEquals(List.of("孙丽"), texts(fans, R.id.tv_name));
		row(fans, 0).findViewById(R.id.tv_not_fans).performClick();
		// Following back shows the followed mark in the fan's row.
		waitFor(() -> row(fans, 0).findViewById(R.id.tv_fans_followed).getVisibility() == View.VISIBLE);
		assertEquals("关注成功", lastToast());
		click(main, R.id.rl_my_followed);
		MyFollowedActivity followed = next(main, MyFollowedActivity.class);
		AdapterView<?> list = followed.findViewById(R.id.lv_my_fans_followed);
		// The followed list holds 612 from setup and 611 just followed. Unfollowing each from the
		// top leaves the empty view and no follows in the store.
		waitFor(() -> texts(list, R.id.tv_name).equals(List.of("周强", "孙丽")));
		row(list, 0).findViewById(R.id.tv_fans_followed).performClick();
		waitFor(() -> texts(list, R.id.tv_name).equals(List.of("孙丽")));
		assertEquals("取消关注成功", lastToast());
		row(list, 0).findViewById(R.id.tv_fans_followed).performClick();
		waitFor(() -> followed.findViewById(R.id.ll_core_null).getVisibility() == View.VISIBLE);
		assertTrue(user(601).follows.isEmpty());
	}

	/** The selectable cell of that day. */
	private static View cell(View view, Calendar day) {
		// Cells are matched by the date their tag's getDate returns, comparing year and day of
		// year only, so the time of day does not matter.
		if (view instanceof CalendarCellView && ((CalendarCellView) view).isSelectable()) {
			Calendar date = Calendar.getInstance();
			date.setTime(ReflectionHelpers.callInstanceMethod(view.getTag(), "getDate"));
			if (date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) && date.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
				return view;
			}
		}
		// Depth-first search over children. It returns the first matching selectable cell, or null
		// when the day is not laid out.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = cell(((ViewGroup) view).getChildAt(i), day);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
