/*
 * Sets up the onboarding guide on top of GuideBaseActivity: colors and title flags in configure,
 * four page colors and four page titles, MainActivity as the main class, and an ad slot that
 * AdsHelper shows and hides. setContentLayout supplies a Compose button for each page, and its
 * label changes on the final page.
 */
package com.fenvaro.volumebooster4.activity

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import callback.AdCallback
import com.fenvaro.promotion.ads.helper.AdsHelper
import guide.GuideBaseActivity
import model.AdResult
import volumebooster.sound.speaker.R

class GuideActivity : GuideBaseActivity() {

    override fun configure() {
        // ARGB values with full alpha, written as Long literals.
        titleColor = 0xFF0F0F0F
        backgroundColor = 0xFF07C0EE
        textSize = 22F
        showToolbar = false
        showTitle = true
    }

    override fun getMainClass(): Class<*> {
        return MainActivity::class.java
    }

    override fun getPageColors(): IntArray {
        return intArrayOf(R.color.page_1, R.color.page_2, R.color.page_3, R.color.page_4)
    }

    override fun getPageContents(): Array<String> {
        return arrayOf(
            getString(R.string.page_title_1),
            getString(R.string.page_title_2),
            getString(R.string.page_title_3),
            getString(R.string.page_title_4)
        )
    }

    override fun onBindAd(viewGroup: ViewGroup) {
        // Results and failures both go to Callback, which ignores them.
        AdsHelper.getInstance(application).showAd(this, viewGroup, "", 0, false, Callback())
    }

    override fun onUnbindAd(viewGroup: ViewGroup) {
        AdsHelper.getInstance(application).hideAd(viewGroup)
    }

    override fun setContentLayout() {
        setComposeContent(
            content = { index ->
                if (index == getPageCount() - 1) {
                    MyOpenButton(true)
                } else {
                    MyOpenButton(false)
                }
            }
        )
    }

    private class Callback : AdCallback<AdResult?> {
        override fun onResult(result: AdResult?) {

        }

        override fun onFailed(errorMsg: String) {

        }
    }

    @Composable
    fun MyOpenButton(isLast: Boolean) {

        val buttonText = stringResource(id = if (isLast) R.string.open_last else R.string.open_next)
        // Bottom padding comes before the background so the gap below stays unpainted. The fixed
        // height plus wrapContentHeight centers the text vertically, and the last padding sits
        // inside the rounded background.
        Text(
            modifier = Modifier
                .padding(bottom = buttonBottomPadding)
                .height(buttonHeight)
                .wrapContentHeight(Alignment.CenterVertically)
                .background(buttonBackgroundColor, RoundedCornerShape(10.dp))
                .padding(start = 15.dp, end = 15.dp, top = 5.dp, bottom = 5.dp),
            text = buttonText,
            color = buttonTextColor,
            fontSize = 13.sp,
        )
    }
}
