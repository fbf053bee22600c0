/*
 * Runs a whole scripted play session in one Robolectric test. It first points the SDKs at local
 * servers: system properties for the account and order calls, and the saved push server list. It
 * then builds the game activity and goes through login, payment, analytics and push in that order.
 * The helpers share the application object: nextScreen builds each screen the SDK starts, id looks
 * views up by resource name, and run drives the main looper and the single push service until a
 * condition holds or time runs out.
 */
package com.telsanex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.elravik.framework.AnalyticsTalkingData;
import com.elravik.framework.IAPWrapper;
import com.elravik.framework.IAPOnlinePelvoDex;
import com.elravik.framework.PushCoco;
import com.elravik.framework.UserPelvoDex;
import com.elravik.framework.Wrapper;
import com.pelvodex.paymentcenter.business.dao.AccountDao;
import com.pelvodex.stub.AccountServer;
import com.telsanex.common.utility;
import com.telsanex.hxsg.Main;
import com.tendcloud.tenddata.TCAgent;
import com.valnetec.push.service.CCPushService;
import com.valnetec.push.service.PushCacheStore;
import com.valnetec.push.service.model.ServerInfo;
import com.valnetec.stub.ConfigServer;
import com.valnetec.stub.PushServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a game (the host) under Robolectric. It starts the stand-ins from stubs/ on 127.0.0.1,
 * builds the game's start activity (Main) and opens a URL through the engine's bridge, reads the
 * developer info, creates the four plug-ins as the framework does, then logs in with an account it
 * registers on the login screen, pays for a product (the billing stand-in answers unpaid), logs an
 * analytics event, starts push and sets a tag. The host stand-ins print every result the game
 * receives. Run: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the method code of each push broadcast the receiver hears; the test waits until two
     * have arrived.
     */
    private final List<Integer> answers = new ArrayList<Integer>();
    /**
     * The only push service instance; run hands every started service Intent to it, so it must be
     * built before run first finds a pending service start.
     */
    private ServiceController<CCPushService> pushService;

    @Test
    public void play() throws Exception {
        AccountServer accounts = new AccountServer();
        // AccountDao reads this property on every post, so each account call goes to the local
        // AccountServer.
        System.setProperty(AccountDao.SERVER_PROPERTY, accounts.url());
        // The OAuth login and order endpoints are paths under the same local account server URL.
        System.setProperty("developer.oauthLoginServer", accounts.url() + "usercheck");
        System.setProperty("developer.orderServer", accounts.url() + "order");
        ConfigServer config = new ConfigServer();
        config.useAsProxy();
        PushServer pushServer = new PushServer();
        // Seeds the saved push server list with a single entry: the loopback address and the local
        // push server's port.
        PushCacheStore.saveServerList(app, Collections.singletonList(new ServerInfo("127.0.0.1", pushServer.getPort())));

        // setup() takes the activity through create, start and resume before it is returned.
        Activity game = Robolectric.buildActivity(Main.class).setup().get();
        utility.openURL("https://hxsg.example/news");
        // Idling runs whatever openURL queued on the main thread before the started activity is
        // read; if nothing was started, opened is null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        System.out.println("utility.openURL started " + opened.getAction() + " " + opened.getDataString());
        game.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a method extra is recorded as 0.
                answers.add(intent.getIntExtra("method", 0));
                System.out.println("push answer: method " + intent.getIntExtra("method", 0) + ", code "
                        + intent.getIntExtra("code", -1) + ", " + intent.getStringExtra("body"));
            }
        }, new IntentFilter("com.valnetec.push.service.action.RECEIVE"), Context.RECEIVER_NOT_EXPORTED);
        Wrapper.analysisDeveloperInfo(game);
        final UserPelvoDex user = new UserPelvoDex(game);
        IAPOnlinePelvoDex iap = new IAPOnlinePelvoDex(game);
        AnalyticsTalkingData analytics = new AnalyticsTalkingData(game);
        PushCoco push = new PushCoco(game);
        // Only onCreate runs here; start commands are delivered later by run.
        pushService = Robolectric.buildService(CCPushService.class).create();

        user.login();
        // nextScreen builds whichever activity the SDK started from the application context.
        Activity login = nextScreen();
        click(login, "tv_login_regist");
        Activity regist = nextScreen();
        ((EditText) regist.findViewById(id("et_regist_user_name"))).setText("player1");
        ((EditText) regist.findViewById(id("et_regist_password"))).setText("abc123");
        click(regist, "btn_regist_regist");
        // Registration answers off the UI thread, so this polls until the bind-phone dialog with
        // its cancel button is showing.
        run(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id("btn_bindphone_cancel")) != null);
        ShadowDialog.getLatestDialog().findViewById(id("btn_bindphone_cancel")).performClick();
        // Polls until the user plug-in reports a login; run gives up silently after about 5 s, so
        // the test goes on either way.
        run(() -> user.isLogined());

        Hashtable<String, String> product = new Hashtable<String, String>();
        String[] fields = { "Product_Id", "gold60", "Product_Price", "6", "Product_Name", "60 gold", "Product_Count", "1",
                "Role_Id", "r1", "Role_Name", "hero", "Server_Id", "s1" };
        // Entries sit in pairs, key at the even index and value at the next; 14 entries give 7
        // product fields, e.g. Product_Id maps to gold60.
        for (int i = 0; i < fields.length; i += 2) {
            product.put(fields[i], fields[i + 1]);
        }
        iap.payForProduct(product);
        // Polls until IAPWrapper.results holds two entries, within run's limit.
        run(() -> IAPWrapper.results.size() == 2);

        analytics.logEvent("level_up");
        push.startPush();
        push.setTags(new ArrayList<String>(Arrays.asList("vip")));
        // Waits for two push broadcasts to reach the receiver registered above.
        run(() -> answers.size() == 2);
        System.out.println("analytics: " + TCAgent.calls);

        // The push service is destroyed first, then the servers are stopped in reverse order of
        // start.
        pushService.destroy();
        pushServer.stop();
        config.stop();
        accounts.stop();
    }

    /**
     * Takes the next activity Intent recorded on the application and builds that class with the
     * Intent, so its extras reach the screen; it throws if no activity was started.
     */
    private Activity nextScreen() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /**
     * getIdentifier returns 0 for an unknown name, so findViewById then gives null and click
     * throws.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void click(Activity screen, String name) {
        screen.findViewById(id(name)).performClick();
    }

    /** Plays the system's part (the main looper, the push service's start commands) until done, at most 5 s. */
    private void run(BooleanSupplier done) throws InterruptedException {
        // At most 50 rounds with a 100 ms sleep each. The condition is checked before every round,
        // so the method returns at once when it already holds. No error is raised on timeout.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every pending service start in each round and delivers each as a start
            // command with flags 0 and start id 1.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
                pushService.withIntent(next).startCommand(0, 1);
            }
            Thread.sleep(100);
        }
    }
}
