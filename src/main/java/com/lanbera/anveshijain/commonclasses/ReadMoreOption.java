package com.lanbera.anveshijain.commonclasses;

import android.content.Context;

/**
 * The app's "read more" helper; the view library's ReadMoreOption does the work.
 */
public class ReadMoreOption extends com.razrcorp.customui.ReadMoreOption {

    protected ReadMoreOption(Builder builder) {
        super(builder);
    }

    public static class Builder extends com.razrcorp.customui.ReadMoreOption.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public ReadMoreOption build() {
            return new ReadMoreOption(this);
        }
    }
}
