/*
 * Checks that both agreement links reached from the login screen open the agreement page with the
 * right title and URL. The user agreement is reached through the dialog shown at launch, and the
 * privacy policy through a link inside the login screen's text. assertOpens follows the last
 * started intent into a new AgreementActivity, so each link must start that screen.
 */
package com.norlenia.pricebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import com.norlenia.pricebook.ui.activity.AgreementActivity;
import com.norlenia.pricebook.ui.activity.LoginActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AgreementTest extends AppTest {
    private static final String USER = "用户协议", PRIVACY = "隐私政策";

    /** Taps the link that covers exactly 《title》 in the text view. */
    private static void tapLink(TextView view, String title) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf("《" + title + "》");
        ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        // The span must cover both brackets: a 4-character title found at 10 must end at 16.
        assertEquals(start + title.length() + 2, text.getSpanEnd(spans[0]));
        spans[0].onClick(view);
    }

    private void assertOpens(Activity from, String title) {
        AgreementActivity page = follow(from, AgreementActivity.class);
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title_name)).getText().toString());
        // Only the user agreement loads user.html; the other title expects text.html.
        String html = title.equals(USER) ? "user.html" : "text.html";
        assertEquals("http://pricebook.example/public/" + html,
                shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void everyAgreementLinkOpensItsTitleAndPage() {
        LoginActivity login = launch();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_user_agreement).performClick();
        assertOpens(login, USER);
        tapLink(login.findViewById(R.id.tv_agree), PRIVACY);
        assertOpens(login, PRIVACY);
    }
}
