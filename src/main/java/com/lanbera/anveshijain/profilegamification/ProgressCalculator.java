/*
 * Tracks which of seven profile steps are done through setters, then updateProgress turns the
 * count into a whole percentage for both views. The setters only store flags, so the bar changes
 * only when updateProgress is called after them.
 */
package com.lanbera.anveshijain.profilegamification;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Profile completion: each of the seven fields counts equally. updateProgress shows the share
 * done on the bar (0-100) and as "NN%".
 */
public class ProgressCalculator {

    private final ProgressBar progressBar;
    private final TextView percentText;
    /**
     * All flags start false, so a new calculator shows 0% on its first update.
     */
    private boolean photoAdded, firstNameAdded, lastNameAdded, emailVerified, numberVerified, dobAdded, genderAdded;

    public ProgressCalculator(ProgressBar progressBar, TextView percentText) {
        this.progressBar = progressBar;
        this.percentText = percentText;
        // A max of 100 lets the percentage go straight into setProgress.
        progressBar.setMax(100);
    }

    public void setPhotoAdded(boolean photoAdded) {
        this.photoAdded = photoAdded;
    }

    public void setFirstNameAdded(boolean firstNameAdded) {
        this.firstNameAdded = firstNameAdded;
    }

    public void setLastNameAdded(boolean lastNameAdded) {
        this.lastNameAdded = lastNameAdded;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setNumberVerified(boolean numberVerified) {
        this.numberVerified = numberVerified;
    }

    public void setDobAdded(boolean dobAdded) {
        this.dobAdded = dobAdded;
    }

    public void setGenderAdded(boolean genderAdded) {
        this.genderAdded = genderAdded;
    }

    public void updateProgress() {
        boolean[] fields = {photoAdded, firstNameAdded, lastNameAdded, emailVerified, numberVerified, dobAdded, genderAdded};
        int done = 0;
        for (boolean field : fields) {
            if (field) done++;
        }
        // Multiplying as a float before dividing avoids integer truncation: 3 of 7 gives 300f/7 =
        // 42.86, rounded to 43, where int math would give 42; all 7 give 100.
        int percent = Math.round(done * 100f / fields.length);
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }
}
