/*
 * Drives BasvuruActivity after a normal launch. form fills its four text fields and presses
 * kaydet, and the tests then read the Snackbar the form shows and the applications the server
 * stored.
 */
package com.evbevik.turuncu.tahsilat;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ApplicationFormTest extends AppRun {

    private BasvuruActivity form(String name, String surname, String gsm, String email) {
        // The launch runs first so the app has passed its version check before the form is built
        // directly.
        launch();
        BasvuruActivity form = Robolectric.buildActivity(BasvuruActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.edit1)).setText(name);
        ((TextView) form.findViewById(R.id.edit2)).setText(surname);
        ((TextView) form.findViewById(R.id.edit3)).setText(gsm);
        ((TextView) form.findViewById(R.id.edit4)).setText(email);
        click(form, R.id.kaydet);
        return form;
    }

    @Test
    public void goodFormIsStoredAndItsMessageClosesTheForm() {
        BasvuruActivity form = form("Zeynep", "Kaya", "5301234567", "zeynep@example.com");
        // Polled because the answer comes from a background request. Each snackbar call also lets
        // the shown bar time out.
        waitUntil("the answer", () -> "Başvurunuz alınmıştır, en kısa sürede sizinle iletişime geçilecektir.".equals(snackbar(form)));
        // The stored row keeps the fields in form order, so index 1 is the surname.
        assertEquals("Kaya", data.applications.get(0)[1]);
        // The Snackbar's action button is what closes the form.
        form.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        waitUntil("the form to close", form::isFinishing);
    }

    @Test
    public void formChecksItsFieldsInOrder() {
        // Each form fails on exactly one field: an empty surname, a six-digit GSM number, and an
        // address without '@'.
        assertEquals("Bilgilerinizi giriniz!", snackbar(form("Zeynep", "", "5301234567", "zeynep@example.com")));
        assertEquals("GSM numaranızı giriniz!", snackbar(form("Zeynep", "Kaya", "530123", "zeynep@example.com")));
        assertEquals("Geçerli bir e-posta adresi giriniz!", snackbar(form("Zeynep", "Kaya", "5301234567", "zeynep")));
        // None of the rejected forms reached the server.
        assertEquals(0, data.applications.size());
    }
}
