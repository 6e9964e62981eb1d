/*
 * Holds a server host and separate login and study port strings, exactly as passed to the
 * constructor.
 */
package gnb.english.app.smart.socket;

public class ConIO {
    public String HOST = null;
    public String LOGIN_PORT = null;
    public String STUDY_PORT = null;

    public ConIO(String h, String lp, String sp) {
        this.HOST = h;
        LOGIN_PORT = lp;
        STUDY_PORT = sp;
    }

    public String getHost() {
        return HOST;
    }

    public String getLoginPort() {
        return LOGIN_PORT;
    }

    public String getStudyPort() {
        return STUDY_PORT;
    }
}
