/*
 * Checks how presentation JSON maps to the component model and back. The shared fixture has an
 * hstack root holding each component type once, plus an unrecognised type, and the first test
 * reads every field back from it. Other tests cover explicit JSON nulls, writing default
 * components with Moshi, the error for a missing id, and how style() picks the style for the
 * component's state. Everything runs as plain JUnit with no Android runtime.
 */
package io.fenteno.views.template.models

import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Direction
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.models.PLYError
import io.fenteno.network.PLYMoshiProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PresentationParsingTest {

    /**
     * The last child has the type "gauge", which no component class matches.
     */
    private val json = """
        {"id": "p1", "vendor_id": "V", "is_close_button_visible": true, "default_plan_vendor_id": "m",
         "products": [{"vendor_id": "premium", "plans": [{"id": "1", "vendor_id": "m", "store_product_id": "s.m"}]}],
         "root": {"type": "hstack", "styles": {"normal": {"width": "50%", "h_align": "leading", "font": {"size": 12, "weight": "bold"},
                                                          "background_gradient": {"colors": ["#000000", "#FFFFFF"], "angle": 90}}},
          "components": [
            {"type": "zstack", "components": [{"type": "spacer"}]},
            {"type": "scroll", "direction": "horizontal", "component": {"type": "vstack"}},
            {"type": "carousel", "infinite": true, "interval": 3000, "page_control": {"styles": {"normal": {"selected_color": "#FF0000"}}},
             "components": [{"type": "label", "text": "a"}]},
            {"type": "video", "video_url": "v.mp4", "content_mode": "fit", "is_muted": true},
            {"type": "image", "image_url": "i.png", "content_mode": "center", "sizes": [{"width": 10, "height": 20, "url": "s.png"}]},
            {"type": "lottie", "animation_url": "a.json", "repeat": true, "zoom_to_fill": false},
            {"type": "label", "text": "{{PRICE}}", "intro_text": "{{INTRO_PRICE}}", "plan_vendor_id": "m", "state": "selected",
             "on_tap": {"type": "select_plan", "plan_vendor_id": "m"},
             "highlights": [{"range": {"start": 0, "end": 2}, "on_tap": {"type": "navigate", "url": "http://x"}}]},
            {"type": "loader"},
            {"type": "separator", "is_horizontal": false},
            {"type": "gauge", "components": []}
          ]}}
    """.trimIndent()

    @Test
    fun readsEveryComponentTypeWithItsFields() {
        val presentation = PLYPresentationManager.parse(json)
        val root = presentation.root as Stack
        assertEquals("hstack", root.type)
        assertEquals("m", presentation.products.single().plans.single().vendorId)
        assertEquals(true, presentation.isCloseButtonVisible)
        val style = root.style()
        assertEquals("50%", style.width)
        // Only size and weight are given, so the font's first field stays null, and the size is
        // read as a float.
        assertEquals(Font(null, 12f, "bold"), style.font)
        assertEquals(BackgroundGradient(listOf("#000000", "#FFFFFF"), 90f), style.backgroundGradient)

        val c = root.components()
        // The unrecognised "gauge" type is read as a Spacer, keeping its place at the end.
        assertEquals(
            listOf(Frame::class, Scroll::class, Carousel::class, Video::class, Image::class, Lottie::class, Label::class,
                Loader::class, Separator::class, Spacer::class),
            c.map { it::class }
        )
        assertTrue((c[0] as Frame).components().single() is Spacer)
        (c[1] as Scroll).let {
            assertEquals(Direction.horizontal, it.direction)
            assertEquals("vstack", it.child!!.type)
        }
        (c[2] as Carousel).let {
            assertEquals(true, it.infinite)
            // The interval is read as a Long in milliseconds.
            assertEquals(3000L, it.interval)
            assertEquals("#FF0000", it.pageControl!!.style().selectedColor)
            assertEquals("a", (it.components().single() as Label).text)
        }
        (c[3] as Video).let { assertEquals(listOf("v.mp4", "fit", true), listOf(it.videoUrl, it.contentMode, it.isMuted)) }
        (c[4] as Image).let {
            assertEquals(listOf("i.png", "center"), listOf(it.imageUrl, it.contentMode))
            assertEquals(ImageSize(10, 20, "s.png"), it.sizes!!.single())
        }
        (c[5] as Lottie).let { assertEquals(listOf("a.json", true, false), listOf(it.animationUrl, it.repeat, it.zoomToFill)) }
        (c[6] as Label).let {
            assertEquals(listOf("{{PRICE}}", "{{INTRO_PRICE}}", "m"), listOf(it.text, it.introText, it.planVendorId))
            assertEquals(ComponentState.selected, it.state)
            assertEquals(Action(type = ActionType.select_plan, planVendorId = "m"), it.action)
            val highlight = it.highlights!!.single()
            assertEquals(HighlightRange(0, 2), highlight.range)
            assertEquals("http://x", highlight.action!!.url)
        }
        // An explicit false is kept, not replaced by a default.
        assertEquals(false, (c[8] as Separator).isHorizontal)
    }

    @Test
    fun nullBooleansAreReadAndWritten() {
        val carousel = PLYPresentationManager.parse(
            """{"id": "p", "root": {"type": "carousel", "page_control": {"focusable": null}, "components": [
                {"type": "lottie", "repeat": null, "zoom_to_fill": null, "focusable": null}, {"type": "scroll", "focusable": null}]}}"""
        ).root as Carousel
        val (lottie, scroll) = carousel.components()
        // Explicit JSON nulls stay null for these nullable booleans, rather than becoming false.
        assertEquals(listOf(null, null, null, null, null),
            listOf((lottie as Lottie).repeat, lottie.zoomToFill, lottie.focusable, scroll.focusable, carousel.pageControl!!.focusable))
        val moshi = PLYMoshiProvider.moshi
        // Writing a default component emits only non-null fields, plus the type and the "normal"
        // state; a PageControl has an empty type.
        assertEquals("{\"type\":\"lottie\",\"state\":\"normal\"}", moshi.adapter(Lottie::class.java).toJson(Lottie()))
        assertEquals("{\"type\":\"\",\"state\":\"normal\"}", moshi.adapter(PageControl::class.java).toJson(PageControl()))
        assertEquals("{\"direction\":\"vertical\",\"type\":\"scroll\",\"state\":\"normal\"}",
            moshi.adapter(Scroll::class.java).toJson(Scroll(direction = Direction.vertical)))
    }

    @Test
    fun aPresentationWithoutIdIsAnError() {
        val error = runCatching { PLYPresentationManager.parse("""{"vendor_id": "V"}""") }.exceptionOrNull()
        // parse throws PLYError.Application when the id is missing.
        assertTrue(error is PLYError.Application)
    }

    @Test
    fun theStyleFollowsTheStateAndFallsBackToTheNormalOne() {
        val label = PLYPresentationManager.parse(
            """{"id": "p", "root": {"type": "label", "styles": {"normal": {"color": "#000000", "width": "10"},
                                                              "selected": {"color": "#FF0000"}}}}"""
        ).root!!

        assertEquals("#000000", label.style().color)
        assertTrue(label.hasWidth())
        label.state = ComponentState.selected
        assertEquals("#FF0000", label.style().color)
        // The selected style replaces the normal one as a whole, so the width defined only under
        // normal is no longer seen.
        assertFalse(label.hasWidth())
        assertEquals("#000000", label.defaultStyle().color)
        label.state = ComponentState.highlighted
        // There is no highlighted style, so hasState is false and style() falls back to the normal
        // style.
        assertFalse(label.hasState(ComponentState.highlighted))
        assertEquals("#000000", label.style().color)

        label.styles = null
        // With no styles at all, style() still returns a style, with every field null.
        assertNull(label.style().color)
    }
}
