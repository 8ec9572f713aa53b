/*
 * Checks how template components become Android views: which view class each component type gets,
 * how percentage size limits resolve against the measured parent, which stack children take
 * leftover space, how alignments map to gravity, and how label placeholders are filled from plan
 * and store data. Each test builds its component tree by wrapping a JSON root in a minimal
 * presentation and parsing it, then inspects the resulting views or calls the sizing and text
 * methods directly. The label test first writes products into PLYManager storage and fetches their
 * store details, since placeholder filling reads that shared state.
 */
package io.fenteno.views.template

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.views.getComponentView
import io.fenteno.views.template.children.ImageView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.children.LoaderView
import io.fenteno.views.template.children.LottieView
import io.fenteno.views.template.children.SeparatorView
import io.fenteno.views.template.children.SpaceView
import io.fenteno.views.template.children.VideoView
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.FrameView
import io.fenteno.views.template.containers.ScrollContainerView
import io.fenteno.views.template.containers.StackView
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Highlight
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.models.Stack
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComponentViewsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new test instance for each test method, so every test starts with its own
     * empty, unmeasured parent.
     */
    private val parent = FrameLayout(context)

    /**
     * The root is wrapped in a presentation with an id because parse rejects a presentation
     * without one; the !! fails the test if no root was read.
     */
    private fun parse(root: String): Component = PLYPresentationManager.parse("""{"id": "p", "root": $root}""").root!!

    @Test
    fun eachComponentTypeGetsItsViewSetUpInTheParent() {
        // The vstack and hstack types share StackView, zstack gets FrameView, and an unrecognised
        // type falls back to SpaceView.
        val types = mapOf(
            "vstack" to StackView::class, "hstack" to StackView::class, "zstack" to FrameView::class,
            "scroll" to ScrollContainerView::class, "carousel" to CarouselView::class, "label" to LabelView::class,
            "image" to ImageView::class, "video" to VideoView::class, "lottie" to LottieView::class,
            "spacer" to SpaceView::class, "loader" to LoaderView::class, "separator" to SeparatorView::class,
            "unknown" to SpaceView::class
        )
        types.forEach { (type, viewClass) ->
            val view = getComponentView(parent, parse("""{"type": "$type", "video_url": "http://localhost/v.mp4"}"""))!!
            // The type string is the assertion message, so a failure names the component type that
            // got the wrong view.
            assertEquals(type, viewClass, view::class)
            assertTrue(type, view.isSetup)
            assertEquals(parent, view.parent)
        }
        // A Highlight is a Component with no view of its own, so getComponentView gives null for
        // it.
        assertNull(getComponentView(parent, Highlight()))
    }

    @Test
    fun relativeSizeLimitsAreOfTheParentsSameSide() {
        // The parent must be measured before the view is made, because percentages resolve against
        // its measured size: 50% and 25% of 400 give 200 and 100 for width, and of 200 give 100
        // and 50 for height.
        parent.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
        val view = getComponentView(parent, parse(
            """{"type": "label", "styles": {"normal": {"max_width": "50%", "min_width": "25%", "max_height": "50%", "min_height": "25%"}}}"""
        ))!!
        assertEquals(listOf(200, 100, 100, 50), listOf(view.componentMaxWidth, view.componentMinWidth, view.componentMaxHeight, view.componentMinHeight))
    }

    @Test
    fun aStackChildWithoutViewIsLeftOutOfTheSecondLayoutPass() {
        val stack = parse("""{"type": "hstack", "components": [{"type": "label"}]}""") as Stack
        // The Highlight is appended as a second child after parsing; since it gets no view, the
        // stack ends up with one real child.
        stack.components = stack.components() + Highlight()
        val view = getComponentView(parent, stack) as StackView
        // The stack is made an activity's content and the main looper is idled so its layout
        // passes actually run.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view.view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, view.view.childCount)
    }

    @Test
    fun verticalStackChildrenTakeTheRemainingHeightByKindAndCount() {
        val stack = parse(
            """{"type": "vstack", "components": [{"type": "label"}, {"type": "image"}, {"type": "spacer", "styles": {"normal": {"height": "10"}}},
                {"type": "zstack", "components": [{"type": "video"}]}, {"type": "zstack", "components": [{"type": "label"}]}]}"""
        ) as Stack
        val view = StackView(context, stack)
        // Four of the five children lack a height (all but the spacer), so each answer is for a
        // child sharing the leftover height with three others.
        val withoutHeight = stack.components().count { !it.hasHeight() }
        // With several children lacking a height, the image and the zstack holding a video take
        // the remaining height, while the label, the fixed spacer and the zstack holding a label
        // do not.
        assertEquals(
            listOf(false, true, false, true, false),
            stack.components().map { view.shouldTakeRemainingSpaceVertically(it, withoutHeight) }
        )
        // When a child is the only one without a height, even a label takes the remaining height.
        assertTrue(view.shouldTakeRemainingSpaceVertically(stack.components()[0], 1))

        val centered = StackView(context, parse("""{"type": "vstack", "styles": {"normal": {"v_align": "center"}}}""") as Stack)
        // A vertically centred stack keeps even a lone image from stretching into the remaining
        // height.
        assertFalse(centered.shouldTakeRemainingSpaceVertically(stack.components()[1], 1))
    }

    @Test
    fun horizontalStackGivesTheWidthLeftToTheOnlyOrLastChildWithoutWidth() {
        val stack = parse("""{"type": "hstack", "components": [{"type": "label"}, {"type": "label", "styles": {"normal": {"width": "20"}}}, {"type": "label"}]}""") as Stack
        val view = StackView(context, stack)
        val (first, fixed, last) = stack.components()
        // Two children lack a width here, so only the one flagged as last takes the width left
        // over; the fixed 20-wide label never does.
        assertEquals(listOf(false, false, true), listOf(
            view.takeRemainingSpaceHorizontally(first, 2, false),
            view.takeRemainingSpaceHorizontally(fixed, 2, false),
            view.takeRemainingSpaceHorizontally(last, 2, true)
        ))
        // With one child lacking a width, that child takes the remaining width even though it is
        // not flagged as last.
        assertTrue(view.takeRemainingSpaceHorizontally(first, 1, false))
        // A child with its own width keeps it, even when it is the last one and the only
        // candidate.
        assertFalse(view.takeRemainingSpaceHorizontally(fixed, 1, true))
    }

    @Test
    fun childGravityFollowsItsAlignments() {
        val view = StackView(context, Stack())
        // Each alignment argument is written as a JSON string, or as a JSON null when absent, into
        // the label's normal style.
        fun gravity(h: String?, v: String?) = view.getGravityOfComponent(
            parse("""{"type": "label", "styles": {"normal": {"h_align": ${h?.let { "\"$it\"" }}, "v_align": ${v?.let { "\"$it\"" }}}}}""")
        )
        assertEquals(Gravity.START or Gravity.TOP, gravity("leading", "top"))
        assertEquals(Gravity.END or Gravity.BOTTOM, gravity("trailing", "bottom"))
        assertEquals(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, gravity("middle", "middle"))
        // With neither alignment set, the child is centred on both axes.
        assertEquals(Gravity.CENTER, gravity(null, null))
    }

    @Test
    fun labelPlaceholdersAreFilledFromThePlanAndItsStoreDetails() {
        val monthly = PLYPlan(id = "1", vendorId = "m", store_product_id = "ladepeche.premium.monthly")
        val yearly = PLYPlan(id = "2", vendorId = "y", store_product_id = "ladepeche.premium.yearly")
        // This plan's store id is one the store fetch does not resolve, so all of its placeholders
        // come out as "-" below.
        val unknown = PLYPlan(id = "3", vendorId = "u", store_product_id = "not.in.the.store")
        PLYManager.storage.products = listOf(PLYProduct("premium", null, listOf(monthly, yearly, unknown)))
        // The store details must be fetched before filling, because prices, periods and intro
        // offers come from them.
        runBlocking { PLYProductsManager.fetchStoreProducts(listOf(monthly, yearly, unknown)) }
        val label = LabelView(context, Label())

        fun fill(text: String, plan: PLYPlan) = runBlocking { label.fillProductInfo(text, plan) }
        assertEquals(
            "99,99 €/an | 99,99 € | an | 1 an | Gratuit | 7 jours | 8,33 € | 365 | 12 | 1",
            fill("{{PRICE}} | {{AMOUNT}} | {{PERIOD}} | {{DURATION}} | {{INTRO_PRICE}} | {{INTRO_DURATION}} | {{MONTHLY_AMOUNT}} | {{DAYS_DURATION}} | {{MONTHS_DURATION}} | {{YEARS_DURATION}}", yearly)
        )
        // The monthly plan's intro offer is 0,99 € a month for three months, so its intro
        // placeholders describe that offer.
        assertEquals("0,99 €/mois | 3 mois | 0,99 €", fill("{{INTRO_PRICE}} | {{INTRO_DURATION}} | {{INTRO_AMOUNT}}", monthly))
        assertEquals(
            "19,89 € | 17 % | 17 % | 0 %",
            fill("{{PRICE_COMPARISON(m)}} | {{PERCENTAGE_COMPARISON(m)}} | {{DISCOUNT_PERCENTAGE(m)}} | {{RAISE_PERCENTAGE(m)}}", yearly)
        )
        // In the other direction, the monthly plan is no discount on yearly, and 119,88 / 99,99 ≈
        // 1,199 gives a 20 % raise.
        assertEquals("0 % | 20 %", fill("{{DISCOUNT_PERCENTAGE(y)}} | {{RAISE_PERCENTAGE(y)}}", monthly))
        // An unresolved plan, an unknown vendor id in a comparison and an unknown placeholder name
        // each become "-".
        assertEquals("- / - / -", fill("{{PRICE}} / {{PRICE_COMPARISON(nobody)}} / {{NOT_A_PLACEHOLDER}}", unknown))
        // With no plan, the price becomes "-", and the HTML entities are decoded, so "&lt;b&gt;"
        // ends up as literal text rather than a tag.
        assertEquals("- & <b>", runBlocking { label.computeText("{{PRICE}} &amp; &lt;b&gt;", null) }.toString())
    }
}
