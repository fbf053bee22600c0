package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.pelvodex.paymentcenter.business.dao.AccountDao;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.model.LoginUser;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenter;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.stub.AccountServer;
import com.pelvodex.stub.BillingService;
import com.tendcloud.tenddata.TCAgent;
import com.valnetec.push.service.CCPushService;
import com.valnetec.push.service.PushCacheStore;
import com.valnetec.push.service.model.ServerInfo;
import com.valnetec.stub.ConfigServer;
import com.valnetec.stub.PushServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private AccountServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // These properties must be set before analysisDeveloperInfo at the end of setUp, because
        // Wrapper reads a "developer.<key>" override only while loading the file, and only for
        // keys the file already has.
        System.setProperty(AccountDao.SERVER_PROPERTY, server.url());
        System.setProperty("developer.oauthLoginServer", server.url() + "usercheck");
        System.setProperty("developer.orderServer", server.url() + "order");
        // Clears the wrapper's private init flag by reflection, so the wrapper counts as not
        // initialised at the start of every test.
        Field inited = PelvoDexWrapper.class.getDeclaredField("mIsInited");
        inited.setAccessible(true);
        inited.set(null, false);
        PelvoDexWrapper.setLogin(false);
        PaymentConstants.NOW_LOGIN_USER = null;
        BillingService.paid = false;
        // The result lists are static and only ever appended to, so they are emptied here; the
        // waitFor list checks compare whole lists.
        UserWrapper.results.clear();
        IAPWrapper.results.clear();
        TCAgent.calls.clear();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, giving the plug-ins a live
        // activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Reloads the shared developer info, which also restores any key an earlier test removed.
        Wrapper.analysisDeveloperInfo(game);
    }

    @After
    public void tearDown() {
        // Idling after finishing lets the work that finishing posts run while the server can still
        // answer.
        ActivityStack.getInstance().finishAllActivities();
        idle();
        server.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper; work posted through
        // PluginWrapper.runOnMainThread does not run until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times 10 ms apart, about 5 seconds, idling each time so replies from
        // HTTP threads that post back to the main looper get handled; the final assert fails the
        // test on timeout.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    private static void waitFor(List<String> results, String... expected) throws Exception {
        // Waits only for the count, then compares the whole list, so a result with other text, in
        // another order or arriving before the compare fails the test.
        waitFor(() -> results.size() >= expected.length);
        assertEquals(Arrays.asList(expected), results);
    }

    private <T extends Activity> T started(Class<T> screen) {
        // Takes, and so consumes, the next activity start the application recorded; when none was
        // started it is null and the next line throws a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the screen from that same intent, as the system would start it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Resolves the view id from its resource name in the screen's own package.
     */
    private static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).setText(text);
    }

    private static void click(Activity screen, String id) {
        screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
    }

    /**
     * Builds a UserPelvoDex after a failed first initialisation: with uApiKey removed, one
     * instance is built and asked to log in, then the key is restored and a second instance is
     * built. It asserts the three results this gives and clears them, so callers see only their
     * own results.
     */
    private UserPelvoDex missingKeyThenInit() throws Exception {
        // Developer info is one shared static table, so the removal holds for every reader until
        // analysisDeveloperInfo reloads it.
        Wrapper.getDeveloperInfo().remove("uApiKey");
        UserPelvoDex user = new UserPelvoDex(game);
        idle();
        user.login();
        idle();
        Wrapper.analysisDeveloperInfo(game);
        user = new UserPelvoDex(game);
        idle();
        waitFor(UserWrapper.results, "1 ", "1 initSDK failed!", "0 ");
        UserWrapper.results.clear();
        return user;
    }

    @Test
    public void userLogsInOnTheLoginScreenThenLogsOut() throws Exception {
        UserPelvoDex user = missingKeyThenInit();
        // create returns the new account; getUserID must report its uid after the login.
        String uid = server.create("alice", "abc123").uid;
        // With no remembered account, this login leads to PaymentCenterLogin, where the
        // credentials are typed.
        user.login();
        idle();
        PaymentCenterLogin screen = started(PaymentCenterLogin.class);
        type(screen, "et_login_user_name", "alice");
        type(screen, "et_login_password", "abc123");
        click(screen, "btn_login_login");
        waitFor(UserWrapper.results, "2 alice");
        assertTrue(user.isLogined());
        assertEquals(uid, user.getUserID());
        assertTrue(user.isSupportFunction("enterPlatform"));
        assertFalse(user.isSupportFunction("pay"));

        user.enterPlatform();
        idle();
        started(PaymentCenter.class);
        user.logout();
        idle();
        assertFalse(user.isLogined());
        // Logout is checked on both sides: the server's session for alice is cleared and no saved
        // user is left on the device.
        assertEquals(null, server.accounts.get("alice").session);
        assertTrue(UserDataFactory.createDataControllerFactory(app).getUsers().isEmpty());
        user.logout();
        idle();
        // Index 0 is "2 alice" from the login above, so the entry checked is the first result
        // either logout produced.
        assertEquals("8 you hava not logined ", UserWrapper.results.get(1));
    }

    @Test
    public void rememberedAccountLogsInAndEnterPlatformAsksWhenLoggedOut() throws Exception {
        UserPelvoDex user = new UserPelvoDex(game);
        server.create("bob", "abc123");
        // Logging in through AccountFactory saves bob's credentials, so the plug-in's login below
        // succeeds with no typing.
        AccountFactory.createFactory(app).login("bob", "abc123");
        idle();
        user.login();
        waitFor(UserWrapper.results, "0 ", "2 bob");
        // Clearing only the framework's login flag makes enterPlatform open the login screen while
        // bob stays saved.
        PelvoDexWrapper.setLogin(false);

        user.enterPlatform();
        idle();
        // Leaving the login screen with its exit button gives "6 login cancel".
        click(started(PaymentCenterLogin.class), "btn_login_exit");
        idle();
        // Overwrites the saved user with a wrong password, stale1, so the next login gives "5
        // login fail".
        UserDataFactory.createDataControllerFactory(app).saveUser(new LoginUser("bob", "stale1"));
        user.login();
        waitFor(UserWrapper.results, "0 ", "2 bob", "6 login cancel", "5 login fail");
    }

    /**
     * Pairs alternate arguments as key and value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle bd = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bd.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bd;
    }

    @Test
    public void loginStatesTokenRefusalAndLogoutAnswers() throws Exception {
        UserPelvoDex user = new UserPelvoDex(game);
        idle();
        String uid = server.create("dan", "abc123").uid;
        user.login();
        idle();
        // Feeds the payment centre's listener directly, as the login screen would report, without
        // starting any screen.
        PaymentCenterInstance.listeners.onLoginFinish(bundle("login_state", "failed", "error", "cancel_login"));
        PaymentCenterInstance.listeners.onLoginFinish(bundle("login_state", "failed", "error", "用户不存在"));
        PaymentCenterInstance.listeners.onLoginFinish(bundle("login_state", "failed"));
        PaymentCenterInstance.listeners.onLoginFinish(bundle("login_state", "failed", "error", " "));
        // A well-formed success carrying a token the server never issued; the user must stay
        // logged out.
        PaymentCenterInstance.listeners.onLoginFinish(bundle("login_state", "success", "uid", uid, "token", "forged"));
        waitFor(UserWrapper.results, "0 ", "6 login cancel", "5 login fail", "5 status fail");
        assertFalse(user.isLogined());
        // A real login gives dan a token on the server, which the next success callback carries.
        AccountFactory.createFactory(app).login("dan", "abc123");
        PaymentCenterInstance.listeners.onLoginFinish(bundle("login_state", "success", "uname", "dan", "uid", uid,
                "token", server.accounts.get("dan").token));
        // isLogined turns true only once the token answer arrives, so it is polled.
        waitFor(() -> user.isLogined());

        // Logout answers take effect at once with no idle: a failed code keeps the user logged in,
        // a success code logs out.
        PaymentCenterInstance.listeners.onLoginOut("{\"loginOutCode\":\"failed\",\"message\":\"未登录\"}");
        assertTrue(user.isLogined());
        PaymentCenterInstance.listeners.onLoginOut("{\"loginOutCode\":\"success\"}");
        assertFalse(user.isLogined());
    }

    /**
     * Price 1.5 times count 4 is the 6.0 that payLogsInOrdersAndPays expects the order server to
     * record as money.
     */
    private static Hashtable<String, String> product() {
        Hashtable<String, String> info = new Hashtable<String, String>();
        String[] fields = { "Product_Id", "p1", "Product_Price", "1.5", "Product_Name", "gold", "Product_Count", "4",
                "Role_Id", "r1", "Role_Name", "hero", "Server_Id", "s1" };
        for (int i = 0; i < fields.length; i += 2) {
            info.put(fields[i], fields[i + 1]);
        }
        return info;
    }

    @Test
    public void payLogsInOrdersAndPays() throws Exception {
        // Without PelvoDexAppKey this first instance fails to initialise, and its payment is
        // refused.
        Wrapper.getDeveloperInfo().remove("PelvoDexAppKey");
        IAPOnlinePelvoDex iap = new IAPOnlinePelvoDex(game);
        idle();
        iap.payForProduct(product());
        idle();
        Wrapper.analysisDeveloperInfo(game);
        iap = new IAPOnlinePelvoDex(game);
        String uid = server.create("erin", "abc123").uid;
        // Logs erin in directly, so the payment goes on to ordering without a login screen.
        AccountFactory.createFactory(app).login("erin", "abc123");
        iap.payForProduct(product());
        waitFor(IAPWrapper.results, "6 ", "6 initSDK failed!", "5 ", "1 tradeCode=0");
        // The order server recorded 1.5 times 4, written 6.0, as money and erin's uid as user_id.
        assertEquals("6.0", server.orders.get(iap.getOrderId()).get("money"));
        assertEquals(uid, server.orders.get(iap.getOrderId()).get("user_id"));

        // the user centre, once opened, leaves the game's trade listener in place
        new UserPelvoDex(game).enterPlatform();
        idle();
        started(PaymentCenter.class);
        iap.payForProduct(product());
        waitFor(IAPWrapper.results, "6 ", "6 initSDK failed!", "5 ", "1 tradeCode=0", "1 tradeCode=0");

        BillingService.paid = true;
        iap.payForProduct(product());
        waitFor(() -> IAPWrapper.results.size() == 6);
        assertEquals("0 ", IAPWrapper.results.get(5));
        iap.setDebugMode(true);
        // Debug mode is checked both ways through the static test-mode flag.
        assertTrue(PaymentConstants.MMY_TEST_MODE);
        iap.setDebugMode(false);
        assertFalse(PaymentConstants.MMY_TEST_MODE);
    }

    @Test
    public void payRefusals() throws Exception {
        IAPOnlinePelvoDex iap = new IAPOnlinePelvoDex(game);
        // Every payment here is refused before an order is posted; the empty orders map at the end
        // checks that none reached the server.
        iap.payForProduct(null);
        Hashtable<String, String> noRole = product();
        noRole.remove("Role_Name");
        // Logged in, so only the missing Role_Name can cause the refusal.
        PelvoDexWrapper.setLogin(true);
        iap.payForProduct(noRole);
        idle();
        // Logged out, the payment opens the login screen, and leaving it refuses the payment.
        PelvoDexWrapper.setLogin(false);
        iap.payForProduct(product());
        idle();
        click(started(PaymentCenterLogin.class), "btn_login_exit");
        idle();
        // With no active network the next payment fails its network check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        iap.payForProduct(product());
        waitFor(IAPWrapper.results, "5 ", "1 ProductInfo error!", "4 something is null", "1 login fail",
                "1 Network not available!");
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void analyticsReachTheSdkOnTheMainThread() throws Exception {
        TCAgent.LOG_ON = true;
        AnalyticsTalkingData analytics = new AnalyticsTalkingData(game);
        // Construction only posts its initialisation; nothing reaches the SDK until the main
        // looper is idled.
        assertTrue(TCAgent.calls.isEmpty());
        idle();
        // Initialisation turned SDK logging off.
        assertFalse(TCAgent.LOG_ON);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("level", "3");
        analytics.startSession();
        analytics.logEvent("e1");
        analytics.logEvent("e2", params);
        analytics.logError("err", "boom");
        analytics.logTimedEventBegin("t1");
        analytics.logTimedEventEnd("t1");
        analytics.setCaptureUncaughtException(true);
        analytics.stopSession();
        analytics.setDebugMode(true);
        // Every call above was only posted; just init has run so far.
        assertEquals(1, TCAgent.calls.size());
        idle();
        // After idling, the calls reach the SDK in call order: startSession becomes onResume,
        // logError an event with its message, timed events a page start and end, and stopSession
        // onPause.
        assertEquals(Arrays.asList("init", "onResume Activity", "onEvent e1", "onEvent e2  {level=3}", "onEvent err boom",
                "onPageStart t1", "onPageEnd t1", "setReportUncaughtExceptions true", "onPause Activity"), TCAgent.calls);
        // setDebugMode(true) turned SDK logging back on.
        assertTrue(TCAgent.LOG_ON);
    }

    @Test
    public void pushReachesThePushService() throws Exception {
        PushServer push = new PushServer();
        ConfigServer config = new ConfigServer();
        config.useAsProxy();
        Bundle meta = new Bundle();
        meta.putString("CC_APPID", "app1");
        // Puts app1 under CC_APPID in the application's meta-data for the push calls below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        PushCacheStore.saveServerList(app, Collections.singletonList(new ServerInfo("127.0.0.1", push.getPort())));
        PushCoco coco = new PushCoco(game);
        // Created but not started; the loop below hands it each recorded start intent itself.
        ServiceController<CCPushService> service = Robolectric.buildService(CCPushService.class).create();
        ArrayList<String> tags = new ArrayList<String>(Arrays.asList("vip"));
        coco.startPush();
        coco.closePush();
        coco.setAlias("hero");
        coco.delAlias("hero");
        coco.setTags(tags);
        coco.delTags(tags);
        List<String> sent = new ArrayList<String>();
        waitFor(() -> {
            // Drains every service start the app recorded and delivers each intent to the service,
            // as the system would.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
                service.withIntent(next).startCommand(0, 1);
            }
            // Rebuilt from scratch on every poll, since received keeps growing.
            sent.clear();
            for (JSONObject frame : push.received) {
                JSONObject body = new JSONObject(frame.getString("body"));
                // Each frame becomes its type plus the concatenated body fields it has, absent
                // ones adding an empty string: an alias frame with alias hero gives "1005 hero".
                sent.add(frame.getInt("type") + " " + body.optString("action") + body.optString("state")
                        + body.optString("alias") + body.optString("operation") + body.optString("tags"));
            }
            // containsAll ignores order and any extra frames.
            return sent.containsAll(Arrays.asList("1001 register", "1003 login", "1003 logout", "1005 hero", "1005 ",
                    "1004 set[\"vip\"]", "1004 del[\"vip\"]"));
        });
        // Destroys the service before stopping the servers it talks to.
        service.destroy();
        push.stop();
        config.stop();
    }
}
