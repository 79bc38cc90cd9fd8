package option;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of a choice group with its checked and default index; single-choice when built with
 * true.
 */
public class OptionWrapper {
    public final boolean singleChoice;
    /**
     * Starts empty. setOptions keeps the caller's list itself, so later changes to it show here.
     */
    public List<CharSequence> options = new ArrayList<>();
    /**
     * Both indexes start at 0 and are positions in options.
     */
    public int checkedIndex;
    public int defaultIndex;

    public OptionWrapper(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setOptions(List<CharSequence> options) {
        this.options = options;
    }

    public List<CharSequence> getOptions() {
        return options;
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }
}
