package com.truecaller.android.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Stand-in for the Truecaller SDK (not served here): the profile request's outcomes. */
public interface ITrueCallback {

    void onSuccessProfileShared(@NonNull TrueProfile trueProfile);

    void onFailureProfileShared(@NonNull TrueError trueError);

    void onVerificationRequired(@Nullable TrueError trueError);
}
