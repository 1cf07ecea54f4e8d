package com.android.cd.didiexpress.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.stubs.ApiServer;
import com.android.cd.didiexpress.driver.stubs.FtpStandIn;
import com.novoda.imageloader.core.model.ImageTag;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class AuthenticationTest extends AppTestCase {

	/**
	 * Status 1 is the one that routes this login to AuthenticationActivity, as the spinner test's
	 * name states; the wait blocks until that screen is on top.
	 */
	private void logInToVerify() {
		ApiServer.addUser("13800000001", "password1", 1);
		logIn("13800000001", "password1");
		host.waitFor("the verification screen", () -> host.top() instanceof AuthenticationActivity);
	}

	/** Plays the camera, gallery or crop app: writes a picture where the app asked and answers OK; returns its path. */
	private String answerWithPicture(int width, int height) throws IOException {
		// The app chooses where the picture goes, so the file is written to that Uri's path and
		// the app finds it at its own location.
		Uri output = host.lastOutside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Callers pass different sizes, so each written file differs and, in the submit test, each
		// has its own MD5.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// The result data carries the same Uri back, so the returned path equals the one the app
		// asked for.
		host.answer(Activity.RESULT_OK, new Intent().setData(output));
		return output.getPath();
	}

	/**
	 * Each licence view launches the camera directly, and the assert fails at once if the click
	 * sent anything else; only the width varies, the height is fixed at 60.
	 */
	private String takeLicence(int id, int width) throws IOException {
		host.click(id);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.lastOutside().getAction());
		return answerWithPicture(width, 60);
	}

	/**
	 * Collects every adapter entry in order, including the prompt at position 0 (for example 厢长),
	 * so the lists can be compared whole.
	 */
	private List<String> items(int spinner) {
		List<String> items = new ArrayList<String>();
		Spinner view = (Spinner) host.view(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			items.add((String) view.getItemAtPosition(i));
		}
		return items;
	}

	private String selected(int spinner) {
		return (String) ((Spinner) host.view(spinner)).getSelectedItem();
	}

	/** Picks the first real entry of every spinner and takes the three licences. */
	private List<String> fillForm() throws IOException {
		// setSelection(1) skips the prompt at position 0; it is set on the view directly rather
		// than by tapping.
		for (int id : new int[] { R.id.auth_car_model, R.id.auth_car_tonnage, R.id.auth_car_style, R.id.auth_car_length, R.id.auth_city }) {
			((Spinner) host.view(id)).setSelection(1);
		}
		// Order matters: the driver's licence, the driving licence and then the operation picture,
		// which the submit test matches to profile fields by position.
		return new ArrayList<String>(Arrays.asList(takeLicence(R.id.auth_drivers_license, 90),
				takeLicence(R.id.auth_drivering_license, 100), takeLicence(R.id.oprate_pic, 110)));
	}

	@Test
	public void verifyStatus1LogsInToTheVerificationScreenWithTheSpinnersFromTheDatabase() {
		logInToVerify();
		// Each list is its prompt followed by the entries the app loaded, checked in exact order,
		// so a reordered load fails.
		assertEquals(Arrays.asList("厢长", "7.6-9.6米", "6.0-6.8米", "3.8-4.2米"), items(R.id.auth_car_length));
		assertEquals(Arrays.asList("车型", "东风小康", "东风多利卡", "解放J6"), items(R.id.auth_car_model));
		assertEquals(Arrays.asList("所在城市", "重庆", "绵阳", "成都"), items(R.id.auth_city));
	}

	@Test
	public void submitUploadsEachPhotoUnderItsMd5AndPostsTheProfile() throws IOException {
		logInToVerify();
		host.click(R.id.auth_photo);
		// The gallery path sends GET_CONTENT with a crop extra of "true", so one answer both picks
		// and crops, unlike the camera path.
		host.click("从相册选择");
		assertEquals(Intent.ACTION_GET_CONTENT, host.lastOutside().getAction());
		assertEquals("true", host.lastOutside().getStringExtra("crop"));
		String avatar = answerWithPicture(60, 60);
		List<String> licences = fillForm();
		host.type(R.id.auth_name, "张三");
		host.type(R.id.auth_plate_number, "川A12345");
		host.click(R.id.auth_done);
		// Uploads and the profile post finish off the main thread; waitFor polls until the success
		// text is on screen.
		host.waitFor("the success dialog", () -> host.dialog() != null && host.screen().contains("提交资料成功"));

		List<String> md5s = new ArrayList<String>();
		for (String path : Arrays.asList(avatar, licences.get(0), licences.get(1), licences.get(2))) {
			md5s.add(Utils.getFileMD5String(path));
		}
		// uploadedNames is compared with the sorted MD5s, so upload order does not matter, but any
		// missing, extra or duplicate upload fails the equality.
		List<String> sorted = new ArrayList<String>(md5s);
		Collections.sort(sorted);
		assertEquals(sorted, FtpStandIn.uploadedNames());
		ApiServer.User user = ApiServer.user("13800000001");
		// The avatar is first, then fillForm's order: the first licence must land in
		// travel_license and the second in drive_license.
		assertEquals(Arrays.asList(md5s.get(0), md5s.get(1), md5s.get(2), md5s.get(3)),
				Arrays.asList(user.avatar, user.travel_license, user.drive_license, user.operation_license));
		assertEquals("张三", user.name);
		assertEquals("川A12345", user.truck_num);
		// The length range is posted as two numbers; joined with "-" and "米" they must rebuild the
		// label, e.g. 7.6 and 9.6 give 7.6-9.6米.
		assertEquals(selected(R.id.auth_car_length), user.truck_min_length + "-" + user.truck_max_length + "米");
		assertEquals(selected(R.id.auth_city), user.city);
		// Only a suffix is checked, so the posted class may be a tail of the model label.
		assertTrue(selected(R.id.auth_car_model).endsWith(user.truck_class));
		// Status 2 is the pending-audit status, which LaunchAndLoginTest shows routes to
		// AuditActivity; confirming the dialog here leads there.
		assertEquals(2, user.verify_status);
		host.click("确定");
		host.top(AuditActivity.class);
	}

	@Test
	public void avatarFromTheCameraIsCroppedThenShown() throws IOException {
		logInToVerify();
		host.click(R.id.auth_photo);
		// The camera path takes two answers: the capture, then a crop request on that same file,
		// whose answer overwrites the photo, so both paths match and the view's tag points at it.
		host.click("拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.lastOutside().getAction());
		String photo = answerWithPicture(160, 120);
		assertEquals("com.android.camera.action.CROP", host.lastOutside().getAction());
		assertEquals(photo, host.lastOutside().getData().getPath());
		assertEquals(photo, answerWithPicture(200, 200));
		assertEquals(photo, ((ImageTag) host.view(R.id.auth_photo).getTag()).getUrl());
	}

	@Test
	public void tappingATakenLicenceOpensTheReviewWhoseRetakeTakesANewOne() throws IOException {
		logInToVerify();
		String first = takeLicence(R.id.auth_drivers_license, 90);
		// A licence that already has a picture opens PhotoReviewActivity instead of the camera;
		// its retake button returns and launches the camera again.
		host.click(R.id.auth_drivers_license);
		host.top(PhotoReviewActivity.class);
		assertEquals("预览", ((TextView) host.view(R.id.home_title)).getText().toString());
		assertNotNull(((ImageView) host.view(R.id.preview)).getDrawable());
		host.click(R.id.preview_new);
		host.top(AuthenticationActivity.class);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.lastOutside().getAction());
		String second = answerWithPicture(120, 60);
		// The retake must go to a new path, and the licence view's tag must follow the new file.
		assertNotEquals(first, second);
		assertEquals(second, ((ImageTag) host.view(R.id.drviers_pic).getTag()).getUrl());
	}

	@Test
	public void licenceTakenWhileTheScreenWasEndedIsShownFromItsFile() throws IOException {
		logInToVerify();
		host.click(R.id.auth_drivers_license);
		// The screen is recreated between the camera launch and the answer, so the new instance
		// must still know the output path to show the picture.
		host.recreate();
		String licence = answerWithPicture(90, 60);
		assertEquals(licence, ((ImageTag) host.view(R.id.drviers_pic).getTag()).getUrl());
	}

	@Test
	public void nameAndPlateAreChecked() throws IOException {
		logInToVerify();
		fillForm();
		// A Latin name fails the name rule and a plate missing its leading character fails the
		// plate rule; each stops at a toast before any upload or dialog.
		host.type(R.id.auth_name, "Zhang");
		host.type(R.id.auth_plate_number, "川A12345");
		host.click(R.id.auth_done);
		assertEquals("请输入2~6位中文姓名！", host.lastToast());
		host.type(R.id.auth_name, "张三");
		host.type(R.id.auth_plate_number, "A123456");
		host.click(R.id.auth_done);
		assertEquals("请按车牌号正确格式输入，如：渝A23873", host.lastToast());
		assertNull(host.dialog());
		assertTrue(FtpStandIn.uploadedNames().isEmpty());
	}

	@Test
	public void auditFailedScreenOpensTheVerificationScreenPrefilled() {
		ApiServer.addUser("13800000001", "password1", 5);
		ApiServer.setVerifyStatus("13800000001", 5, "驾驶证照片不清晰");
		logIn("13800000001", "password1");
		host.waitFor("the audit-failed screen", () -> host.top() instanceof AuditFailedActivity);
		host.click(R.id.modify_info);
		host.top(AuthenticationActivity.class);
		assertEquals("司机0001", ((EditText) host.view(R.id.auth_name)).getText().toString());
		assertEquals("川A00001", ((EditText) host.view(R.id.auth_plate_number)).getText().toString());
		assertEquals(Arrays.asList("东风小康", "3吨", "厢式", "3.8-4.2米", "成都"), Arrays.asList(selected(R.id.auth_car_model),
				selected(R.id.auth_car_tonnage), selected(R.id.auth_car_style), selected(R.id.auth_car_length), selected(R.id.auth_city)));
	}
}
