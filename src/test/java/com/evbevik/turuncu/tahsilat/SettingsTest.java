/*
 * Drives the settings screen reached from the home screen's menu. Each settings test opens
 * AyarlarActivity, picks out its payment or collection fragment and waits until the fields fill
 * from the server. It then edits and submits them and checks three things: the toast text, the
 * values held in the SessionStore singleton, and the member record in data. The last test destroys
 * the screen while its loads are still held back, and passes only if their late answers throw
 * nothing.
 */
package com.evbevik.turuncu.tahsilat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppRun {

    /**
     * Goes through the fragments now attached to the activity's support FragmentManager and
     * returns the first one of the given type. If that tab is not attached, it fails the test with
     * the type's simple name.
     */
    private <T> T tab(AyarlarActivity settings, Class<T> type) {
        for (Object f : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Logs in, clicks the ayarlar item in the home screen's menu through its shadow, and returns
     * the AyarlarActivity that next() gives for that click.
     */
    private AyarlarActivity open() {
        KullaniciActivity home = login();
        Shadows.shadowOf(home).clickMenuItem(R.id.ayarlar);
        return next(home, AyarlarActivity.class);
    }

    @Test
    public void paymentSettingsLoadAndUpdateTheSession() {
        OdemeFragment payment = tab(open(), OdemeFragment.class);
        // The fields start empty and fill only once the settings answer arrives. Reading them
        // before this wait would compare against empty text.
        waitUntil("the settings", () -> payment.cardNumberEdit.length() > 0);
        assertEquals(CARD, payment.cardNumberEdit.getText().toString());
        assertEquals("TR330006100519786457841326", payment.accountNumberEdit.getText().toString());
        assertTrue(payment.firstCheckBox.isChecked() && payment.secondCheckBox.isChecked() && payment.muvRadio.isChecked());
        payment.cardNumberEdit.setText("4000999988887777");
        payment.avRadio.setChecked(true);
        payment.updateButton.performClick();
        waitUntil("the answer", () -> "Ayarlarınız güncellenmiştir.".equals(ShadowToast.getTextOfLatestToast()));
        // The change must reach both the local SessionStore and the member record in data, so a
        // save that only updated one side fails here.
        assertEquals("4000999988887777", SessionStore.getInstance().getTransferCardNo());
        assertEquals("AV", SessionStore.getInstance().getCommissionPayer());
        assertEquals("4000999988887777", data.members.get(CARD).transferCard);
    }

    @Test
    public void paymentSettingsRefusedShowTheServersText() {
        OdemeFragment payment = tab(open(), OdemeFragment.class);
        waitUntil("the settings", () -> payment.cardNumberEdit.length() > 0);
        // "TR12" is far shorter than an IBAN, so the update is refused. The session must then
        // still hold the original CARD, which shows that a refusal leaves local state untouched.
        payment.accountNumberEdit.setText("TR12");
        payment.updateButton.performClick();
        waitUntil("the answer", () -> "IBAN numaranızı kontrol ediniz.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(CARD, SessionStore.getInstance().getTransferCardNo());
    }

    @Test
    public void collectionSettingsLoadPickTheLanguageAndStore() {
        TahsilatFragment collection = tab(open(), TahsilatFragment.class);
        waitUntil("the settings", () -> collection.firstEdit.length() > 0);
        assertEquals("Yılmaz Ticaret", collection.firstEdit.getText().toString());
        assertEquals("ayse@example.com", collection.thirdEdit.getText().toString());
        assertTrue(collection.paidCheckBox.isChecked());
        // The field is cleared first, so "Türkçe" can only come from the dialog pick and not from
        // the loaded value.
        collection.fourthEdit.setText("");
        collection.fourthEdit.performClick();
        // The language choices open in a dialog, and listIn digs its ListView out of the dialog
        // window's view tree.
        ListView languages = listIn(latestDialog().getWindow().getDecorView());
        pick(languages, 0);
        assertEquals("Türkçe", collection.fourthEdit.getText().toString());
        collection.firstEdit.setText("Yılmaz Ticaret A.Ş.");
        collection.updateLayout.performClick();
        waitUntil("the answer", () -> "Ayarlarınız güncellenmiştir.".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh AyarlarActivity loads its settings anew, so the new title can only appear if the
        // update was stored and not just left in the old screen's field.
        TahsilatFragment reloaded = tab(Robolectric.buildActivity(AyarlarActivity.class).setup().get(), TahsilatFragment.class);
        waitUntil("the new load", () -> reloaded.firstEdit.length() > 0);
        assertEquals("Yılmaz Ticaret A.Ş.", reloaded.firstEdit.getText().toString());
    }

    @Test
    public void settingsLeftWhileLoadingCloseQuietly() {
        login();
        // The tahsilat server is stopped after login, so the settings loads of the screen built
        // below do not reach it.
        tahsilat.stop();
        // the loads answer only once the screen is gone
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work now queues on this executor and runs only at runAll(). This
        // lets the screen pass through pause, stop and destroy while its loads are still pending.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.buildActivity(AyarlarActivity.class).setup().pause().stop().destroy();
        // Runs the held loads after the activity is destroyed. The main looper is then idled so
        // their results are delivered to the dead screen; with no assertion, the test fails only
        // on an exception.
        background.runAll();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first ListView met in pre-order, or null when the tree
     * has none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
