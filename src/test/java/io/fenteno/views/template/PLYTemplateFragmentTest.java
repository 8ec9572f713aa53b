package io.fenteno.views.template;

import static io.fenteno.views.template.PaywallTestSupport.findText;
import static io.fenteno.views.template.PaywallTestSupport.screenshot;
import static io.fenteno.views.template.PaywallTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import billing.StoreBilling;
import io.fenteno.R;
import io.fenteno.ext.Fenteno;
import io.fenteno.managers.PLYManager;
import localserver.NewsBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PLYTemplateFragmentTest {
    private static NewsBackend backend;
    private ActivityController<FragmentActivity> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = NewsBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        PLYManager.setBaseUrl(backend.getBaseUrl());
        PLYManager.INSTANCE.getStorage().clear();
        StoreBilling.reset();
        Fenteno.setApiKey("TEST_KEY");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private View open(String presentationId) throws Exception {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Fenteno.presentationFragment(presentationId))
                .commitNow();
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return root;
    }

    @Test
    public void drawsThePresentationWithPlanPrices() throws Exception {
        View root = open("DEFAULT");
        waitUntil(() -> findText(root, "9,99 €/mois") != null);
        assertNotNull(findText(root, "Abonnez-vous à La Dépêche"));
        assertNotNull(findText(root, "Je m'abonne"));
        PaywallTestSupport.settle();
        PaywallTestSupport.dump(root, "");
        screenshot(root, "paywall.png");
    }
}
