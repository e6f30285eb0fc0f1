/*
 * Shows suggestion strings as clickable text rows and reports the tapped string to a Listener. The
 * strings are read once in the constructor: from Firebase Remote Config when its array_suggestions
 * value is non-empty, otherwise from a string array resource. A later config change therefore
 * needs a new adapter.
 */
package com.lanbera.anveshijain.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.activity.RazrActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.jetbrains.annotations.NotNull;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.DefaultViewHolder> {
    public Listener suggestionListener;
    public String[] suggestions;
    public RazrActivity activity;

    public SuggestionsAdapter(RazrActivity activity, Listener listener) {
        this.activity = activity;
        suggestions = getSuggestions(activity);
        suggestionListener = listener;
    }

    public interface Listener {
        void onSuggestionClicked(String suggestion);
    }

    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSuggestion;
        public DefaultViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root must itself be a TextView, because the view is cast directly.
            tvSuggestion = (TextView)itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the string up by the holder's position at tap time, so the reported
                    // suggestion matches the row actually tapped.
                    suggestionListener.onSuggestionClicked(suggestions[getAdapterPosition()]);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return suggestions.length;
    }

    @Override
    public void onBindViewHolder(@NonNull DefaultViewHolder defaultViewHolder, int i) {
        defaultViewHolder.tvSuggestion.setText(suggestions[i]);
    }

    @NonNull
    @Override
    public DefaultViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_suggestion, viewGroup, false);
        return new DefaultViewHolder(view);
    }

    // Suggestions come from remote config as a "~"-separated list, else from resources
    @NotNull
    private String[] getSuggestions(RazrActivity activity) {
        // Remote config is used whenever its value is non-empty. Java's split drops trailing empty
        // strings, so "red~blue~" gives two suggestions, while "red~~blue" keeps an empty middle
        // entry.
        FirebaseRemoteConfig mFirebaseRemoteConfig = RazrApplication.mFirebaseRemoteConfig;
        if (mFirebaseRemoteConfig != null
                && mFirebaseRemoteConfig.getString("array_suggestions") != null
                    && RazrApplication.mFirebaseRemoteConfig.getString("array_suggestions").length() > 0) {
            return RazrApplication.mFirebaseRemoteConfig.getString("array_suggestions").split("~");
        } else {
            return activity.getResources().getStringArray(R.array.array_suggestions);
        }
    }

}
