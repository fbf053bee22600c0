package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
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

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private AccountServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        System.setProperty(AccountDao.SERVER_PROPERTY, server.url());
        System.setProperty("developer.oauthLoginServer", server.url() + "usercheck");
        System.setProperty("developer.orderServer", server.url() + "order");
        Field inited = PelvoDexWrapper.class.getDeclaredField("mIsInited");
        inited.setAccessible(true);
        inited.set(null, false);
        PelvoDexWrapper.setLogin(false);
        PaymentConstants.NOW_LOGIN_USER = null;
        BillingService.paid = false;
        UserWrapper.results.clear();
        IAPWrapper.results.clear();
        TCAgent.calls.clear();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Wrapper.analysisDeveloperInfo(game);
    }

    @After
    public void tearDown() {
        ActivityStack.getInstance().finishAllActivities();
        idle();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitFor(List<String> results, String... expected) throws InterruptedException {
        waitFor(() -> results.size() >= expected.length);
        assertEquals(Arrays.asList(expected), results);
    }

    private <T extends Activity> T started(Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).setText(text);
    }

    private static void click(Activity screen, String id) {
        screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
    }

    private UserPelvoDex missingKeyThenInit() throws Exception {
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
        String uid = server.create("alice", "abc123").uid;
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
        assertEquals(null, server.accounts.get("alice").session);
        assertTrue(UserDataFactory.createDataControllerFactory(app).getUsers().isEmpty());
        user.logout();
        idle();
        assertEquals("8 you hava not logined ", UserWrapper.results.get(1));
    }

    @Test
    public void rememberedAccountLogsInAndEnterPlatformAsksWhenLoggedOut() throws Exception {
        UserPelvoDex user = new UserPelvoDex(game);
        server.create("bob", "abc123");
        AccountFactory.createFactory(app).login("bob", "abc123");
        idle();
        user.login();
        waitFor(UserWrapper.results, "0 ", "2 bob");
        PelvoDexWrapper.setLogin(false);

        user.enterPlatform();
        idle();
        click(started(PaymentCenterLogin.class), "btn_login_exit");
        idle();
        UserDataFactory.createDataControllerFactory(app).saveUser(new LoginUser("bob", "stale1"));
        user.login();
        waitFor(UserWrapper.results, "0 ", "2 bob", "6 login cancel", "5 login fail");
    }
}
