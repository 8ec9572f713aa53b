/*
 * Turns a template label into styled, optionally clickable text on a PLYTextView. setup runs
 * updateText, which picks the label text based on the plan's offer. computeText either fills plan
 * placeholders or strips tags, and applyHighlights then lays spans over each highlight range. draw
 * separately applies whole-view style: color, size, font, padding and gravity. Text building and
 * custom font loading run inside launched coroutines, so their results can land on the view after
 * the calling method has returned.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import io.fenteno.R
import io.fenteno.common.getDeviceType
import io.fenteno.common.plyPaywallString
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Fenteno
import io.fenteno.models.PLYPlan
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.models.Font
import io.fenteno.views.template.models.Highlight
import io.fenteno.views.template.models.HighlightRange
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.views.PLYTextView

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

internal class LabelView(
    override val context: Context,
    override val component: Label
) : ChildView<Label>(context, component) {

    /**
     * Created with the label and shared by updateText, applyHighlights, draw and applyFont, which
     * all write to it.
     */
    override val view: PLYTextView = PLYTextView(context)

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // super.setup runs first so the base class has attached the view before text is built;
        // updateText only launches its work and returns at once.
        updateText()
    }

    /**
     * Uses introText when the plan has an introductory price or a free trial, and falls back to
     * text when introText is null. For example, a plan with a trial and introText "Try free for
     * {{INTRO_DURATION}}" gets that string filled in.
     */
    fun updateText() = launch {

        // A null plan sends computeText down the tag-stripping path, where no placeholder is
        // filled.
        val plan = PLYViewController.getPlan(component.planVendorId)
        val text = if (plan?.hasIntroductoryPrice() == true || plan?.hasFreeTrial() == true) {
            component.introText ?: component.text
        } else {
            component.text
        }

        // A null text becomes an empty string, giving an empty spannable that still goes through
        // highlighting.
        val spannable = computeText(text = text ?: "", plan)

        //Assigning styles to the text
        applyHighlights(component, spannable)

        view.text = spannable
        view.isSingleLine = false
    }

    /**
     * Highlights without a range add no spans, but their action still switches on link movement
     * and, on TV, focus handling. Ranges are used as [start, end) offsets into the computed text,
     * not the raw template.
     */
    fun applyHighlights(
        component: Label,
        spannable: Spannable
    ) {
        component.highlights?.forEach { highlight ->

            highlight.range?.let { range ->
                // Assigning actions to the text
                setClickableSpan(spannable, highlight, range)

                // Fully transparent, so tapping a clickable span shows no selection background.
                view.highlightColor = Color.parseColor("#00FFFFFF")

                // Assigning styles to the text
                highlight.style().font?.let { font ->
                    setHighlightFont(font, spannable, range)
                }
                // An unparseable color string falls back to black through parseColor's default.
                highlight.style().color?.let { color ->
                    spannable.setSpan(
                        ForegroundColorSpan(parseColor(color, Color.BLACK)),
                        range.start,
                        range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                highlight.style().strike?.let {
                    spannable.setSpan(StrikethroughSpan(), range.start, range.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                highlight.style().underline?.let {
                    spannable.setSpan(UnderlineSpan(), range.start, range.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                // ALIGN_OPPOSITE is the trailing side, which is the right edge in left-to-right
                // text; unknown values align to the leading side.
                highlight.style().alignment?.let { alignment ->
                    spannable.setSpan(
                        when (alignment) {
                            "right" -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE)
                            "center" -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER)
                            "left" -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL)
                            else -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL)
                        },
                        range.start,
                        range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }

            //Allow the click on the text
            highlight.action?.let {
                // ClickableSpan.onClick is only delivered when the TextView uses a movement method
                // such as LinkMovementMethod.
                view.movementMethod = LinkMovementMethod.getInstance()

                // On TV the view can take focus unless the label is fully transparent (alpha 0) or
                // explicitly marked not focusable; a null focusable counts as focusable.
                if (context.getDeviceType() == "TV") {
                    handleFocusForTv(component)

                    componentView.isFocusable = !(component.style().alpha == 0f || component.focusable == false)
                    componentView.isFocusableInTouchMode = !(component.style().alpha == 0f || component.focusable == false)

                }
            }
        }
    }

    /**
     * With a plan, tags are filled and leftovers stripped by fillProductInfo; without one, every
     * tag becomes "-" and HTML entities are decoded. Entity decoding happens only in the no-plan
     * path. Both results are mutable Spannables, so applyHighlights can add spans.
     */
    suspend fun computeText(
        text: String,
        plan: PLYPlan?
    ): Spannable {

        val spannable =  if (plan != null) {
            val builder = SpannableStringBuilder()
            builder.append(fillProductInfo(text, plan))
            builder
        } else {
            SpannableString(removeTags(text).handleCharactersEncoding())
        }
        return spannable
    }

    /**
     * The size is treated as dip (the true flag) and truncated toward zero, so 14.7 becomes 14.
     */
    fun setHighlightFont(font: Font, spannable: Spannable, range: HighlightRange) {
        font.size?.let {
            spannable.setSpan(
                AbsoluteSizeSpan(
                    it.toInt(), true
                ),
                range.start,
                range.end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        font.weight?.let { weight ->

            // TypefaceSpan with a Typeface is only available from Android Pie (28)
            if (SDK_INT >= Build.VERSION_CODES.P) {
                // Derived from the typeface the view holds at the moment the span is created, so
                // the result depends on what draw or applyFont set before.
                val typeFace = getTypeFace(weight, view)

                spannable.setSpan(
                    TypefaceSpan(typeFace),
                    range.start,
                    range.end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } else {
                // Before Android Pie only bold and italic have a StyleSpan equivalent; every other
                // weight adds no span.
                val value = when (weight) {
                    "ultralight" -> null
                    "thin" -> null
                    "light" -> null
                    "regular" -> null // Typeface.NORMAL is default
                    "medium" -> null
                    "semibold" -> null
                    "bold" -> Typeface.BOLD
                    "heavy" -> null
                    "black" -> null
                    "italic" -> Typeface.ITALIC
                    else -> null
                }

                value?.let {
                    spannable.setSpan(
                        StyleSpan(it),
                        range.start,
                        range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    /**
     * Any exception while building or attaching the span is swallowed, for example setSpan
     * rejecting a range beyond the text length; the method then returns Unit and the label stays
     * unclickable.
     */
    fun setClickableSpan(
        spannable: Spannable,
        highlight: Highlight,
        range: HighlightRange
    ) = try {

        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The action is read at click time, not when the span is created.
                highlight.action?.let {
                    startAction(it)
                }
            }

            // super is not called, so the span leaves text color and underline to the other
            // highlight spans instead of applying link styling.
            override fun updateDrawState(ds: TextPaint) {
                ds.linkColor = Color.parseColor("#00FFFFFF")
                ds.bgColor = Color.parseColor("#00FFFFFF")
                ds.isUnderlineText = false
            }
        }
        spannable.setSpan(span, range.start, range.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {

    }

    /**
     * Runs after super.draw and applies style to the whole view; highlight spans set in updateText
     * override it within their ranges.
     */
    override fun draw() {
        super.draw()

        val style = component.style()

        // Normal state resets color to black; style.color below can still override it. The gravity
        // set here is always replaced by the alignment branch at the end.
        if (component.state == ComponentState.normal) {
            // by default all text on PLY Template are centered
            view.setTextColor(Color.BLACK)
            view.gravity = Gravity.CENTER
        }
        style.color?.let {
            view.setTextColor(parseColor(it, Color.BLACK))
        }
        style.font?.let {
            it.size?.let {
                // TextView.textSize is in scaled pixels (sp), unlike the dip used by highlight
                // sizes.
                view.textSize = it
            }

            it.name?.let {
                if (it.isNotEmpty()) {
                    // Loads asynchronously; empty names are skipped so no resource or asset lookup
                    // is attempted.
                    applyFont(it)
                }
            }
            it.weight?.let { weight ->
                if (SDK_INT >= Build.VERSION_CODES.P) {
                    view.typeface = getTypeFace(weight, view)
                } else {
                    view.typeface = getTypeFaceBeforeAndroidP(weight, view)
                }
            }
        }

        (style.padding ?: component.defaultStyle()?.padding)?.let {
            // One value pads all four sides after conversion through px; zero or negative values
            // leave the existing padding untouched.
            if (it > 0f) view.setPaddingRelative(it.px.roundToInt(), it.px.roundToInt(), it.px.roundToInt(), it.px.roundToInt())
        }
        // Falls back to the default style's alignment; null or unrecognized values center the
        // text. Apart from center, every case also centers vertically.
        when (style.alignment ?: component.defaultStyle()?.alignment) {
            "left" -> view.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            "center" -> view.gravity = Gravity.CENTER
            "unnatural" -> view.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            "right" -> view.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            "start" -> view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            "natural" -> view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            "end" -> view.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            else -> view.gravity = Gravity.CENTER
        }
    }

    /**
     * Maps weight names onto numeric weights from 100 to 900 on the current typeface, for example
     * "semibold" to 600. "italic" keeps regular weight 400 and turns on italic. "regular" and
     * unknown names return the current typeface unchanged.
     */
    fun getTypeFace(weight: String, view: TextView): Typeface {
        return when (weight) {
            "ultralight" -> Typeface.create(view.typeface, 100, false)
            "thin" -> Typeface.create(view.typeface, 200, false)
            "light" -> Typeface.create(view.typeface, 300, false)
            "regular" -> view.typeface // Typeface.NORMAL is default
            "medium" -> Typeface.create(view.typeface, 500, false)
            "semibold" -> Typeface.create(view.typeface, 600, false)
            "bold" -> Typeface.create(view.typeface, 700, false)
            "heavy" -> Typeface.create(view.typeface, 800, false)
            "black" -> Typeface.create(view.typeface, 900, false)
            "italic" -> Typeface.create(view.typeface, 400, true)
            else -> view.typeface
        }
    }

    /**
     * Older APIs have no numeric weight, so weights map onto the named sans-serif families or onto
     * the BOLD/ITALIC styles of the current typeface. "black" and "semibold" combine a family with
     * BOLD.
     */
    fun getTypeFaceBeforeAndroidP(weight: String, view: TextView): Typeface? {
        return when (weight) {
            "ultralight" -> Typeface.create("sans-serif-thin", Typeface.NORMAL)
            "thin" -> Typeface.create("sans-serif-thin", Typeface.NORMAL)
            "light" -> Typeface.create("sans-serif-light", Typeface.NORMAL)
            "regular" -> view.typeface // Typeface.NORMAL is default
            "medium" -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
            "bold" -> Typeface.create(view.typeface, Typeface.BOLD)
            "heavy" -> Typeface.create("sans-serif-black", Typeface.NORMAL)
            "black" -> Typeface.create("sans-serif-black", Typeface.BOLD)
            "italic" -> Typeface.create(view.typeface, Typeface.ITALIC)
            "semibold" -> Typeface.create("sans-serif-medium", Typeface.BOLD)

            else -> view.typeface
        }
    }

    /**
     * Resources are tried first, then assets. If neither yields a font, the view's typeface is
     * left as it was.
     */
    fun applyFont(fontName: String) = launch {


        val packageName = context.packageManager.getPackageInfo(context.packageName, 0).packageName

        // getIdentifier returns 0 when no font resource has this name, which makes getFont throw
        // and moves the lookup to the asset search.
        val fontId = context.resources.getIdentifier(fontName, "font", packageName)

        //Try to load from ressources, then from assets directory
        val font = try {
            ResourcesCompat.getFont(context, fontId)
        } catch (e: Exception) {
            try {
                // The recursive asset listing runs on Dispatchers.Default. A null path ends the
                // coroutine without touching the view.
                val path = withContext(Dispatchers.Default) {
                    findFontInAssets("", fontName)
                } ?: return@launch
                Typeface.createFromAsset(context.assets, path)
            } catch (e: Exception) {
                null
            }
        }

        font?.let {
            view.typeface = it
            // Custom fonts drop the extra font padding so their metrics decide the line height.
            view.includeFontPadding = false
        }
    }

    /**
     * Searches depth-first and returns the first match as a path relative to the assets root, or
     * null. A listing failure is treated as an empty directory.
     */
    fun findFontInAssets(path: String, fontName: String): String? {
        val list = try {
            context.assets.list(path)
        } catch (e: IOException) {
            null
        } ?: arrayOf()
        list.forEach {
            val subPath = if (path.isNotBlank()) "$path${File.separator}$it" else it
            // Compares only the part before the first dot, so "fonts/Roboto.ttf" and
            // "Roboto.bold.ttf" both match "Roboto".
            if (it.split(".").getOrNull(0) == fontName) {
                return subPath
            } else {
                // Entries without a dot are treated as directories and searched recursively.
                if (!it.contains(".")) {
                    // A sub directory without the font lets the search go on with the next entry
                    findFontInAssets(subPath, fontName).let { found ->
                        if (found != null) return found
                    }
                }
            }
        }

        return null
    }

    fun String.handleCharactersEncoding() : String {
        // "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and is not decoded twice.
        return this.replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&apos;", "'")
            .replace("&amp;", "&")
    }

    /**
     * The pattern cannot span a closing brace, so "Save {{FOO}} now" becomes "Save - now".
     */
    fun removeTags(text: String): String = text.replace("""\{\{[^}]*\}\}""".toRegex(), "-")


    /**
     * A null text yields an empty string. A free trial takes precedence over an introductory
     * price, which takes precedence over the regular price and period.
     */
    suspend fun fillProductInfo(text: String?, plan: PLYPlan): String {

        return if (text == null)
            ""
        else {

            val introDuration = when {
                plan.hasFreeTrial() -> plan.localizedTrialDuration()
                plan.hasIntroductoryPrice() -> plan.localizedIntroductoryDuration()
                else -> plan.localizedPeriod()
            }

            val introPrice = when {
                // Under a free trial the intro price is the localized "free" string, not an
                // amount.
                plan.hasFreeTrial() -> context.plyPaywallString(R.string.ply_price_free)
                plan.hasIntroductoryPrice() -> plan.localizedFullIntroductoryPrice()
                else -> plan.localizedFullPrice()
            }

            // The comparison plan id is read only from the first PRICE_COMPARISON tag; all such
            // tags are then replaced with that one plan's value. With no tag, the lookup uses an
            // empty id, and any exception makes the plan null.
            val priceComparisonPlanRegex = Regex("\\{\\{PRICE_COMPARISON\\(([^}]+)\\)\\}\\}")
            val priceComparisonPlan = try {
                val priceComparisonPlanId = priceComparisonPlanRegex.find(text)?.groupValues?.getOrNull(1)
                Fenteno.plan(priceComparisonPlanId ?: "")
            } catch (e: Exception) {
                null
            }

            val percentageComparisonPlanRegex =
                Regex("\\{\\{PERCENTAGE_COMPARISON\\(([^}]+)\\)\\}\\}")
            val percentageComparisonPlan = try {
                val percentageComparisonPlanId =
                    percentageComparisonPlanRegex.find(text)?.groupValues?.getOrNull(1)
                Fenteno.plan(percentageComparisonPlanId ?: "")
            } catch (e: Exception) {
                null
            }

            val discountPercentagePlanRegex = Regex("\\{\\{DISCOUNT_PERCENTAGE\\(([^}]+)\\)\\}\\}")
            val discountPercentagePlan = try {
                val discountPercentagePlanId = discountPercentagePlanRegex.find(text)?.groupValues?.getOrNull(1)
                Fenteno.plan(discountPercentagePlanId ?: "")
            } catch (e: Exception) {
                null
            }

            val raisePercentagePlanRegex = Regex("\\{\\{RAISE_PERCENTAGE\\(([^}]+)\\)\\}\\}")
            val raisePercentagePlan = try {
                val raisePercentagePlanId = raisePercentagePlanRegex.find(text)?.groupValues?.getOrNull(1)
                Fenteno.plan(raisePercentagePlanId ?: "")
            } catch (e: Exception) {
                null
            }
            
            // Fixed tags are replaced literally. Duration counts are rounded to the nearest
            // integer, for example 30.4 days gives "30", and a null duration leaves an empty
            // string.
            val filledText = text.replace("{{INTRO_DURATION}}", introDuration)
                .replace("{{INTRO_PRICE}}", introPrice)
                .replace("{{INTRO_AMOUNT}}", plan.localizedIntroductoryPrice())
                .replace("{{INTRO_PERIOD}}", plan.localizedIntroductoryPeriod())
                .replace("{{PRICE}}", plan.localizedFullPrice())
                .replace("{{AMOUNT}}", plan.localizedPrice())
                .replace("{{PERIOD}}", plan.localizedPeriod())
                .replace("{{DURATION}}", plan.localizedDuration())
                .replace("{{DAILY_AMOUNT}}", plan.dailyEquivalentPrice())
                .replace("{{WEEKLY_AMOUNT}}", plan.weeklyEquivalentPrice())
                .replace("{{MONTHLY_AMOUNT}}", plan.monthlyEquivalentPrice())
                .replace("{{YEARLY_AMOUNT}}", plan.yearlyEquivalentPrice())
                .let { s -> s.replace("{{DAYS_DURATION}}", plan.durationInDays()?.roundToInt()?.toString() ?: "") }
                .let { s -> s.replace("{{WEEKS_DURATION}}", plan.durationInWeeks()?.roundToInt()?.toString() ?: "") }
                .let { s -> s.replace("{{MONTHS_DURATION}}", plan.durationInMonths()?.roundToInt()?.toString() ?:"") }
                .let { s -> s.replace("{{QUARTERS_DURATION}}", plan.durationInQuarters()?.roundToInt()?.toString() ?:"") }
                .let { s -> s.replace("{{YEARS_DURATION}}", plan.durationInYears()?.roundToInt()?.toString() ?:"") }
                .replace(priceComparisonPlanRegex, plan.priceDifference(priceComparisonPlan))
                .replace(percentageComparisonPlanRegex, plan.priceDifferencePercentage(percentageComparisonPlan))
                .replace(discountPercentagePlanRegex, plan.discountPercentage(discountPercentagePlan))
                .replace(raisePercentagePlanRegex, plan.raisePercentage(raisePercentagePlan))

            // Any tag not recognized above is turned into "-" by the same rule as the no-plan
            // path.
            removeTags(filledText)

        }
    }
}
