/*
 * Result object holding a numeric code, an optional second integer and an optional Bundle of
 * extras. The isCode helpers each compare the code with one fixed value. The one-argument
 * constructor leaves arg at 0, and extras stays null until setExtras is called.
 */
package devicemonitor;

import android.os.Bundle;

public class Response2 {
    public Bundle extras;
    public int arg;
    public int code;

    public Response2(int code) {
        this.code = code;
    }

    public Response2(int code, int arg) {
        this.code = code;
        this.arg = arg;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public int getCode() {
        return this.code;
    }

    public int getArg() {
        return this.arg;
    }

    public boolean isCodeOne() {
        return this.code == 1;
    }

    public boolean isCodeEight() {
        return this.code == 8;
    }

    public boolean isCodeZero() {
        return this.code == 0;
    }

    public boolean isCodeNine() {
        return this.code == 9;
    }

    public boolean isCodeSeven() {
        return this.code == 7;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
