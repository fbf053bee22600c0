/*
 * Drives the payment center's login, register and user-center screens under Robolectric against a
 * local AccountServer stub, whose URL each test hands to AccountDao through a system property.
 * Setup clears the static login state, the find-password flag and the billing flag, then
 * configures the shared PaymentCenterInstance with a listener that records each login Bundle and
 * logout string. Results arrive asynchronously, so tests click a control and then poll with
 * waitFor, which sleeps and drains the main looper until a toast, a finishing flag or a listener
 * call appears. Teardown finishes all stacked activities and stops the server.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.dao.AccountDao;
import com.pelvodex.paymentcenter.business.dao.onLoginListener;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.model.LoginUser;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.stub.AccountServer;
import com.pelvodex.stub.BillingService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentCenterTest {
    private AccountServer server;
    private Application app;
    private PaymentCenterInstance sdk;
    /**
     * Login callbacks may arrive on another thread while the test thread reads, so both lists are
     * copy-on-write; JUnit builds a fresh test instance per test, so each test starts with empty
     * lists.
     */
    private final List<Bundle> logins = new CopyOnWriteArrayList<Bundle>();
    private final List<String> logouts = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // Points AccountDao at this test's stub; one test later overrides the property with
        // unknown paths to get missing or malformed answers.
        System.setProperty(AccountDao.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // These flags are static, so values set by an earlier test would otherwise carry into this
        // one.
        PaymentConstants.NOW_LOGIN_USER = null;
        PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE = false;
        BillingService.paid = false;
        sdk = PaymentCenterInstance.getInstance(app);
        // A null game name leaves the screen titles without a name;
        // gameNameTitlesTheScreensAndTestModeLogs passes one.
        sdk.initial("key1", null);
        sdk.setSkin(0);
        sdk.setListeners(new onLoginListener() {
            public void onLoginFinish(Bundle data) { logins.add(data); }
            public void onLoginOut(String data) { logouts.add(data); }
        });
    }

    @After
    public void tearDown() {
        // Finishes every activity the ActivityStack tracks and idles so their finish callbacks run
        // before the server stops.
        ActivityStack.getInstance().finishAllActivities();
        idle();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds plus idle time, draining the
     * main looper each round so posted UI work such as toasts runs, then fails if the condition is
     * still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * ShadowToast keeps the latest text across calls, so a test that expects the same toast twice
     * resets it first.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private PaymentCenterLogin loginScreen() {
        // setup() runs create, start, resume and makes the activity visible, so its views and
        // click listeners are ready.
        return Robolectric.buildActivity(PaymentCenterLogin.class).setup().get();
    }

    private PaymentCenterLogin typeLogin(String name, String password) {
        PaymentCenterLogin login = loginScreen();
        login.userNameInput.setText(name);
        login.passwordInput.setText(password);
        return login;
    }

    /**
     * Pops the next activity intent the application was asked to start, or null if none is queued;
     * each call consumes one entry.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loginAsksTheServiceAndRemembersTheAccount() throws Exception {
        // The uid of the stored account is what the login Bundle must echo.
        String uid = server.create("alice", "abc123").uid;
        PaymentCenterLogin login = typeLogin("alice", "abc123");
        login.loginButton.performClick();
        // The login screen finishes itself after a successful login, which marks the end of the
        // asynchronous request.
        waitFor(() -> login.isFinishing());
        Bundle bd = logins.get(0);
        assertEquals("success", bd.getString("login_state"));
        assertEquals("alice", bd.getString("uname"));
        assertEquals(uid, bd.getString("uid"));
        assertEquals(server.accounts.get("alice").token, bd.getString("token"));
        assertNotNull(bd.getString("session"));
        assertEquals("登陆成功，帐号：alice", toast());
        // A successful login also sets the static current user, adds the account to the
        // remembered-user list and stores its uid through PaymentUserInfoUtil.
        assertEquals("abc123", PaymentConstants.NOW_LOGIN_USER.getPassword());
        assertEquals("alice", UserDataFactory.createDataControllerFactory(app).getUsers().get(0).getUserName());
        assertEquals(uid, PaymentUserInfoUtil.getInstance(app).getUserUid());

        PaymentCenterLogin again = typeLogin("alice", "wrong1");
        // The IME done action on the password field submits like the button; a wrong password
        // reaches the listener as a second Bundle with state failed.
        again.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> logins.size() == 2);
        idle();
        assertEquals("failed", logins.get(1).getString("login_state"));
        assertEquals("登录失败>>密码错误", toast());
    }

    @Test
    public void loginInputRulesSendNoRequest() throws Exception {
        // Each row is name, password, expected toast; nine CJK characters exceed the 3-15 byte
        // limit and a five-character password fails the 6-13 rule.
        String[][] cases = { { "", "abc123", "用户名不能为空" }, { "一二三四五六七八九", "abc123", "用户名长度应为3-15个字节" },
                { "alice", "", "你忘了填写密码" }, { "alice", "abc12", "密码长度应为6-13位" } };
        for (String[] c : cases) {
            typeLogin(c[0], c[1]).loginButton.performClick();
            idle();
            assertEquals(c[2], toast());
        }
        // Gives any stray background request time to call back before checking that none reached
        // the listener.
        Thread.sleep(100);
        assertTrue(logins.isEmpty());
    }

    @Test
    public void loginReportsMissingAndMalformedAnswers() throws Exception {
        server.create("alice", "abc123");
        // The none/ path has no handler on the stub, so the login gets no usable answer and must
        // end in the plain failure toast.
        System.setProperty(AccountDao.SERVER_PROPERTY, server.url() + "none/");
        PaymentCenterLogin login = typeLogin("alice", "abc123");
        login.loginButton.performClick();
        waitFor(() -> "登录失败".equals(toast()));

        // The bad/ path answers with loginCode success but none of the account fields, which the
        // screen must still treat as a failure.
        server.handle("bad/login", form -> new JSONObject().put("loginCode", "success"));
        System.setProperty(AccountDao.SERVER_PROPERTY, server.url() + "bad/");
        // The first failure left the same toast text, so without the reset waitFor would pass at
        // once.
        ShadowToast.reset();
        login.loginButton.performClick();
        waitFor(() -> "登录失败".equals(toast()));
        // Neither failure finishes the screen, calls the listener or sets a current user.
        assertFalse(login.isFinishing());
        assertTrue(logins.isEmpty());
        assertNull(PaymentConstants.NOW_LOGIN_USER);
    }

    @Test
    public void oneTapRegisterMakesAndLogsInAnAccount() throws Exception {
        PaymentCenterLogin login = loginScreen();
        // One-tap register needs no typed input; the generated name is read back from the login
        // Bundle and the password compared with what the stub stored.
        login.autoRegisterText.performClick();
        waitFor(() -> login.isFinishing() && toast() != null);
        String name = logins.get(0).getString("uname");
        assertEquals("success", logins.get(0).getString("login_state"));
        assertEquals("一键注册成功，帐号：" + name, toast());
        assertEquals(server.accounts.get(name).password, PaymentConstants.NOW_LOGIN_USER.getPassword());
    }

    @Test
    public void loginScreenControls() throws Exception {
        // With two saved users the screen prefills the later one, and in the dropdown position 1
        // holds the first-saved account.
        UserDataFactory.createDataControllerFactory(app).saveUser(new LoginUser("bob", "bob123"));
        UserDataFactory.createDataControllerFactory(app).saveUser(new LoginUser("carol", "carol1"));
        PaymentCenterLogin login = loginScreen();
        assertEquals("carol", login.userNameInput.getText().toString());
        login.showAccountsIcon.performClick();
        idle();
        assertTrue(login.userListPopup.isShowing());
        assertEquals(2, login.userListAdapter.getCount());
        // Clicking a list row fills both fields, closes the popup and resets the arrow flag.
        login.userListAdapter.getView(1, null, null).performClick();
        idle();
        assertEquals("bob", login.userNameInput.getText().toString());
        assertEquals("bob123", login.passwordInput.getText().toString());
        assertFalse(login.userListPopup.isShowing());
        assertFalse(login.isArrowUp);

        // The eye icon switches between plain text and the password transformation on each click.
        login.displayPassIcon.performClick();
        assertFalse(login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.displayPassIcon.performClick();
        assertTrue(login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);

        login.registText.performClick();
        assertEquals(PaymentCenterRegist.class.getName(), nextStarted().getComponent().getClassName());
        // The find-password link is hidden while the flag is false; only a screen built after the
        // flag is set shows it.
        assertEquals(View.GONE, login.findPasswordText.getVisibility());
        PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE = true;
        assertEquals(View.VISIBLE, loginScreen().findPasswordText.getVisibility());

        // Exiting reports a failed login with error cancel_login, so the game learns that login
        // was abandoned.
        login.exitButton.performClick();
        idle();
        assertTrue(login.isFinishing());
        assertEquals("failed", logins.get(0).getString("login_state"));
        assertEquals("cancel_login", logins.get(0).getString("error"));
    }

    private PaymentCenterRegist registScreen(String name, String password) {
        PaymentCenterRegist regist = Robolectric.buildActivity(PaymentCenterRegist.class).setup().get();
        regist.userNameInput.setText(name);
        regist.passwordInput.setText(password);
        return regist;
    }

    /**
     * Registration shows a progress dialog while the request runs, so the helper waits until the
     * latest showing dialog is not a ProgressDialog, which is the bind-phone dialog.
     */
    private Dialog bindPhoneDialog(PaymentCenterRegist regist) throws Exception {
        regist.registButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Resolves the view id by resource name at runtime; the result is null when the dialog has no
     * such view.
     */
    private View inDialog(Dialog dialog, String id) {
        return dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    @Test
    public void registerBindsPhoneOrSkipsAndLogsIn() throws Exception {
        PaymentCenterRegist first = registScreen("dave1", "abc123");
        Dialog dialog = bindPhoneDialog(first);
        ((EditText) inDialog(dialog, "et_paycenter_bindphone_phone")).setText("13800000000");
        // Submitting a phone logs the new account in, finishes the register screen and records the
        // phone on the stub account.
        inDialog(dialog, "btn_bindphone_submit").performClick();
        waitFor(() -> logins.size() == 1);
        idle();
        assertEquals("dave1", logins.get(0).getString("uname"));
        assertEquals(server.accounts.get("dave1").uid, logins.get(0).getString("uid"));
        assertEquals("手机绑定成功", toast());
        assertEquals("13800000000", server.accounts.get("dave1").phone);
        assertTrue(first.isFinishing());

        // Cancelling the bind step still logs in, with the register-success toast instead of the
        // bind toast.
        inDialog(bindPhoneDialog(registScreen("erin1", "abc123")), "btn_bindphone_cancel").performClick();
        idle();
        assertEquals("success", logins.get(1).getString("login_state"));
        assertEquals("注册成功，帐号：erin1", toast());
        assertEquals("erin1", PaymentConstants.NOW_LOGIN_USER.getUserName());

        // Registering an existing name a second time is refused with the name-exists error.
        registScreen("erin1", "abc123").registButton.performClick();
        waitFor(() -> "注册失败>>用户名已存在".equals(toast()));
    }

    @Test
    public void registerInputRules() throws Exception {
        // The name limit counts bytes, so eight CJK characters are too long while two pass and
        // that row fails on its empty password instead; the reserved prefix is refused, and abcdef
        // fails the rule that needs a lowercase letter and a digit.
        String[][] cases = { { "一二三四五六七八", "abc123", "用户名长度应为3-15个字节" }, { "一二", "", "你忘了填写密码" },
                { "示例市场abc", "abc123", "以示例市场开头的用户名已被系统保留,请选用其它用户名" },
                { "frank", "abc12", "密码长度应为6-13位" }, { "frank", "abcdef", "密码格式不对，必须包含小写字母和数字,不能包含中文" } };
        for (String[] c : cases) {
            registScreen(c[0], c[1]).passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
            assertEquals(c[2], toast());
        }
        PaymentCenterRegist regist = registScreen("", "");
        regist.userNameInput.setText("示例市场1");
        // Losing focus on the name field checks the reserved prefix without a submit; none of
        // these rows reaches the server.
        regist.onFocusChange(regist.userNameInput, false);
        assertEquals("以示例市场开头的用户名已被系统保留,请选用其它用户名", idleToast());
        assertTrue(server.accounts.isEmpty());
    }

    private static String idleToast() {
        idle();
        return toast();
    }

    private PaymentCenter userCenter() {
        // go2Ucenter only asks the application to start the screen, so the queued intent is used
        // to build and run it.
        sdk.getUsercenterApi().go2Ucenter();
        return Robolectric.buildActivity(PaymentCenter.class, nextStarted()).setup().get();
    }

    /**
     * The title bar's background must be a ColorDrawable; its colour shows which skin the screen
     * applied.
     */
    private int titleColour(Activity screen) {
        int id = app.getResources().getIdentifier("ra_usercenter_title", "id", app.getPackageName());
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    private int colour(String name) {
        return app.getColor(app.getResources().getIdentifier(name, "color", app.getPackageName()));
    }

    @Test
    public void userCenterShowsRefreshesAndChangesAccount() throws Exception {
        String uid = server.create("gina1", "abc123").uid;
        // Logging in through AccountFactory and saving user info sets up the session the user
        // center shows, without the login screen.
        AccountFactory.createFactory(app).login("gina1", "abc123");
        PaymentUserInfoUtil.getInstance(app).saveUserInfo("gina1", "0");
        // Skin 2 must give the red title colour; skin 9 later gives the blue one.
        sdk.setSkin(2);
        PaymentCenter center = userCenter();
        assertEquals("gina1", center.nameText.getText().toString());
        assertEquals(colour("paycenter_skin_red_3"), titleColour(center));
        // The name shows at once, but the uid line is filled after an asynchronous refresh from
        // the stub.
        waitFor(() -> ("(UID:" + uid + ")").equals(center.uidText.getText().toString()));
        // A result with request code 100 and result code 1 shows a success toast built from the
        // intent's product name and price.
        center.onActivityResult(100, 1, new Intent().putExtra("productName", "gem").putExtra("productPrice", "6"));
        assertEquals("gem 支付成功,支付金额：6", idleToast());

        center.completeInfoButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) inDialog(dialog, "et_paycenter_bindphone_phone")).setText("13900000000");
        inDialog(dialog, "btn_bindphone_submit").performClick();
        waitFor(() -> "手机绑定成功".equals(toast()));

        // Changing account logs out, passes a JSON string to the listener, finishes the center and
        // opens the login screen.
        center.changeAccountButton.performClick();
        waitFor(() -> center.isFinishing() && "注销成功".equals(toast()) && !logouts.isEmpty());
        assertEquals("success", new JSONObject(logouts.get(0)).getString("loginOutCode"));
        assertEquals(PaymentCenterLogin.class.getName(), nextStarted().getComponent().getClassName());

        sdk.setSkin(9);
        PaymentCenter other = userCenter();
        assertEquals(colour("paycenter_skin_blue_3"), titleColour(other));
        other.backButton.performClick();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void getUserLogsInTheRememberedAccountOrAsks() throws Exception {
        server.create("hank1", "abc123");
        // After a real login the account is remembered, so getUser logs it in silently: a login
        // Bundle arrives and no activity is started.
        AccountFactory.createFactory(app).login("hank1", "abc123");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UserDataFactory.createDataControllerFactory(game).getUser();
        waitFor(() -> logins.size() == 1);
        assertEquals("hank1", logins.get(0).getString("uname"));
        assertNull(nextStarted());

        // Overwriting the saved password makes the silent login fail, and the error text is passed
        // on in the Bundle.
        UserDataFactory.createDataControllerFactory(app).saveUser(new LoginUser("hank1", "stale1"));
        UserDataFactory.createDataControllerFactory(game).getUser();
        waitFor(() -> logins.size() == 2);
        assertEquals("密码错误", logins.get(1).getString("error"));

        // With every account cleared and no current user, getUser falls back to opening the login
        // screen.
        sdk.getUsercenterApi().clearAllAccount();
        assertNull(PaymentConstants.NOW_LOGIN_USER);
        UserDataFactory.createDataControllerFactory(game).getUser();
        assertEquals(PaymentCenterLogin.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void gameNameTitlesTheScreensAndTestModeLogs() throws Exception {
        // The game name is appended to both screen titles after a tab.
        sdk.initial("key1", "三国");
        sdk.setTestMode(false);
        TextView title = loginScreen().findViewById(app.getResources().getIdentifier("tv_login_title", "id", app.getPackageName()));
        assertEquals("登录\t三国", title.getText().toString());
        TextView registTitle = registScreen("", "").findViewById(
                app.getResources().getIdentifier("tv_regist_title", "id", app.getPackageName()));
        assertEquals("注册\t三国", registTitle.getText().toString());
        // Debug logs under the PaymentCenter tag must appear only while test mode is on; test mode
        // is switched off again afterwards.
        ShadowLog.clear();
        userCenter();
        assertTrue(ShadowLog.getLogsForTag("PaymentCenter").stream().noneMatch(l -> l.type == android.util.Log.DEBUG));
        sdk.setTestMode(true);
        userCenter();
        sdk.setTestMode(false);
        assertTrue(ShadowLog.getLogsForTag("PaymentCenter").stream().anyMatch(l -> l.type == android.util.Log.DEBUG));
    }

    @Test
    public void payHandsTheBillingAnswerToTheTradeListener() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object[]> trades = new CopyOnWriteArrayList<Object[]>();
        sdk.setTradeListener((orderId, code, intent) -> trades.add(new Object[] { orderId, code, intent }));
        // The trades list is read right after pay with no waiting, so the callback must run during
        // the call, with code 0 and the price in the intent.
        sdk.getUsercenterApi().pay(game, "gold", "6.0", "o1");
        assertEquals("o1", trades.get(0)[0]);
        assertEquals(0, trades.get(0)[1]);
        assertEquals("6.0", ((Intent) trades.get(0)[2]).getStringExtra("productPrice"));
    }
}
