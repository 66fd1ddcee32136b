/*
 * Event carrying a login and password pair as public mutable strings.
 */
package tv.caldalin.android.lime.mobile.event;

public class LoginEvent {

    public LoginEvent(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String login;
    public String password;
}
