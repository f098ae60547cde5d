package com.obritor.paipaidianjoy;

import android.text.InputFilter;
import android.text.Spanned;

public final class BlockInputFilter implements InputFilter {
    private LuckyActivityBase base = null;

    protected BlockInputFilter(final LuckyActivityBase act) {
        this.base = act;
    }

    // Rejects any inserted text, keeping the replaced part of dest.
    public CharSequence filter(final CharSequence source, final int start,
                               final int end, final Spanned dest,
                               final int dstart, final int dend) {
        // A deletion has an empty source. Returning the removed dest text puts it back, so
        // deletions, and typing over a selection, are blocked as well as insertions.
        CharSequence ret = dest.subSequence(dstart, dend);
        if (source.length() > 0 && dstart == dend) {
            ret = "";
        }
        return ret;
    }
}
