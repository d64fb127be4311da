/*
 * Drives registration through Robolectric screens, step by step. The login screen opens the phone
 * and code screen. A ten-digit phone is refused with no code sent. An eleven-digit phone gets a
 * code, which the test reads from the server's record. A wrong code is refused and the right one
 * moves on to the info screen. There the password length bounds are probed before the account is
 * made and its stored login is replayed. The second test checks that the registration and
 * password-recovery screens count down on their own buttons, each keeping its own count.
 */
package com.dorraria.mudu;

import static com.dorraria.mudu.LoginTest.tap;
import static com.dorraria.mudu.LoginTest.tapAndWait;
import static com.dorraria.mudu.LoginTest.toast;
import static com.dorraria.mudu.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.dorraria.mudu.activity.loginRegist.FindPasswordActivity;
import com.dorraria.mudu.activity.loginRegist.LoginActivity;
import com.dorraria.mudu.activity.loginRegist.RegistrationActivity;
import com.dorraria.mudu.activity.loginRegist.RegistrationInfoActivity;
import com.dorraria.mudu.http.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registration in two steps, and the code buttons' countdown. */
public class RegisterTest extends AppTestBase {

    /** The seconds a counting code button shows ("57 S"), or 60 before it counts. */
    private static int seconds(Button b) {
        String t = b.getText().toString();
        // A label such as "57 S" loses its last two characters and parses to 57. Any text not
        // ending in " S", such as the idle label, counts as 60, so "< 60" means the countdown has
        // begun.
        return t.endsWith(" S") ? Integer.parseInt(t.substring(0, t.length() - 2)) : 60;
    }

    @Test
    public void registrationChecksPhoneAndCodeThenMakesTheAccountThatTheNextStartLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.btn_regist));
        RegistrationActivity reg = next(login, RegistrationActivity.class);
        Button getCode = reg.findViewById(R.id.btn_identify);
        // Ten digits, one short of a phone number: refused with a toast before any request, so the
        // server holds no code for it.
        type(reg, R.id.et_phone, "1391234567");
        tap(getCode);
        assertEquals(reg.getString(R.string.input_valid_phone_number), toast());
        assertNull(server.codeFor("1391234567"));

        type(reg, R.id.et_phone, "13912345678");
        // The countdown only starts once the code was sent, so the wait ends when the label first
        // drops below 60.
        tapAndWait(getCode, "the countdown", () -> seconds(getCode) < 60);
        assertEquals(reg.getString(R.string.get_identify_code_succeed), toast());
        assertFalse(getCode.isEnabled());
        String code = server.codeFor("13912345678");
        // Picks a code that differs from the real one whatever it is: "111111" when the server's
        // code is "000000", otherwise "000000".
        type(reg, R.id.et_identify, code.equals("000000") ? "111111" : "000000");
        tapAndWait(reg.findViewById(R.id.btn_ok), "the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(reg.isFinishing());
        type(reg, R.id.et_identify, code);
        // The right code passes the server's check and the screen finishes, which starts the info
        // screen.
        tapAndWait(reg.findViewById(R.id.btn_ok), "the check", reg::isFinishing);

        RegistrationInfoActivity info = next(reg, RegistrationInfoActivity.class);
        type(info, R.id.et_nickname, "新书友");
        // Five characters is below the minimum; the 21 characters below are over the maximum. Both
        // are refused before any request, so the toast can be read right after the tap.
        type(info, R.id.et_password, "12345");
        tap(info.findViewById(R.id.btn_ok));
        assertEquals(info.getString(R.string.regist_pwd_too_short_notice), toast());
        type(info, R.id.et_password, "123456789012345678901");
        tap(info.findViewById(R.id.btn_ok));
        assertEquals(info.getString(R.string.regist_pwd_too_long_notice), toast());
        // Seven characters, within both bounds, so this tap sends the registration.
        type(info, R.id.et_password, "novel66");
        tap(info.findViewById(R.id.btn_ok));
        waitFor("the account", info::isFinishing);
        UserBean u = MApplication.mApplication.mUserBean;
        assertEquals("新书友", u.nickName);
        assertEquals("13912345678", u.phoneNumber);
        LoginTest.restartAndWaitFor(u.userId);   // the stored login, as register() wrote it
    }

    @Test
    public void eachScreenCountsDownOnItsOwnButton() {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        Button regCode = reg.findViewById(R.id.btn_identify);
        type(reg, R.id.et_phone, "13912345678");
        // Lets at least five seconds pass on the first button (60 down to 55) before the second
        // screen starts its own count.
        tapAndWait(regCode, "the first countdown", () -> seconds(regCode) <= 55);

        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        Button findCode = find.findViewById(R.id.btn_get_identify_code);
        type(find, R.id.et_phone, "13800000001");
        // Once the second count starts, the first must still be at least 3 below it. For example,
        // 54 against 59 passes. If the second tap had reset or joined the first count, both would
        // read near 59 and fail.
        tapAndWait(findCode, "the second countdown", () -> seconds(findCode) < 60);
        // the second code neither restarts nor speeds up the first count, which began 5 s earlier
        assertTrue(regCode.getText() + " / " + findCode.getText(), seconds(regCode) <= seconds(findCode) - 3);
    }
}
