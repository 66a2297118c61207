/*
 * A collapsible search bar that opens with a circular reveal on Lollipop and later, or with a
 * scale animation before that. It reports typing, submission, opening and closing to a single
 * OnQueryChangeListener. onFinishInflate must run first, because it looks up the edit text and
 * voice button that the other methods use and wires the text watcher, editor-action and click
 * handlers. voiceActive decides whether the trailing icon clears the text or starts speech
 * recognition, and typing keeps it in step. suppressingText lets setQueryText fill the field
 * without echoing the change to the listener.
 */
package com.calterix.ringtonemanagerbyrvsharedv.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.ringtone.actions.BaseRingtoneActivity;
import app.util.AppUtils;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class ExpandableSearchView extends FrameLayout implements View.OnClickListener  {


    /**
     * Callbacks for the host; each is called only when a listener has been set.
     */
    public interface OnQueryChangeListener {
        void onQueryChanged(String query);
        void onQuerySubmitted(String query);
        void onSearchOpened();
        void onSearchClosed();
    }


    public AppCompatEditText searchEditText;
    public AppCompatImageView voiceButton;
    public OnQueryChangeListener queryListener;
    /**
     * True while the trailing icon shows the clear glyph, so a tap on it empties the field instead
     * of starting voice input.
     */
    public boolean voiceActive = false;
    /**
     * Set before each animation starts and read again when it ends, so both animations pick their
     * direction and final visibility from it.
     */
    public boolean expanded = false;
    /**
     * Raised just before a programmatic setText so the text watcher skips that one change; the
     * watcher lowers it again once it has skipped.
     */
    public boolean suppressingText = false;


    public ExpandableSearchView(Context context) {
        super(context);
    }

    public ExpandableSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return expanded;
    }


    public void collapseIfExpanded() {
        if (expanded) {
            collapse();
        }
    }


    public void expand() {
        // The flag must flip before animateToggle, since the animation reads it to decide to grow
        // and to show the keyboard at the end.
        expanded = true;
        animateToggle();
        if (queryListener != null) queryListener.onSearchOpened();
    }


    public void collapse() {
        expanded = false;
        hideKeyboard();
        // Emptying the field runs the watcher, which resets voiceActive and the icon and sends no
        // onQueryChanged because the text is empty.
        searchEditText.setText("");
        voiceButton.setImageResource(R.drawable.ic_mic_white);
        animateToggle();
        if (queryListener != null) queryListener.onSearchClosed();
    }




    /**
     * Animate expand/collapse using the appropriate technique for the API level
     */
    public final void animateToggle() {
        // Circular reveal needs API 21, hence the scale fallback on older releases.
        if (AppUtils.isLollipopOrLater()) {
            animateCircularReveal();
        } else {
            animateScale();
        }
    }

    public final void animateScale() {
        ScaleAnimation scaleAnimation;
        if (expanded) {
            // Grows from zero to full size about a pivot at the top-right corner (x fraction 1, y
            // fraction 0); collapsing shrinks toward the same corner.
            scaleAnimation =
                    new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
        } else {
            scaleAnimation =
                    new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
        }

        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                // Visibility and keyboard are settled only when the animation ends, so a collapse
                // hides the view after it has finished shrinking.
                if (expanded) {
                    setVisibility(VISIBLE);
                    showKeyboard();
                } else {
                    setVisibility(GONE);
                }
            }
        });

        this.startAnimation(scaleAnimation);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void animateCircularReveal() {
        int cx;
        int cy;
        Animator animator;

        // The circle is centred on the right edge at y = getTop(), with its radius the larger
        // side. For a 1080x168 bar the radius is 1080, so expanding grows the circle from that
        // point across the bar and collapsing shrinks it back.
        int radius = Math.max(getWidth(), getHeight());
        cx = getWidth();
        cy = getTop();
        if (expanded) animator = ViewAnimationUtils.createCircularReveal(this, getWidth(), cy, 0, radius);
        else animator = ViewAnimationUtils.createCircularReveal(this, cx, cy, radius, 0);

        // The view is made visible even for a collapse so the shrink can be seen; it is hidden
        // only in onAnimationEnd.
        setVisibility(View.VISIBLE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (expanded) {
                    setVisibility(View.VISIBLE);
                    showKeyboard();
                } else {
                    setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }


    //region Keyboard
    /**
     * Focuses the search field and shows the soft keyboard
     */
    public void showKeyboard() {
        // Focus is requested first so the input method attaches to the search field. The manager
        // lookup is null-checked before use.
        searchEditText.requestFocus();
        InputMethodManager im = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.showSoftInput(searchEditText, InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Resets the voice search icon and hides the soft keyboard
     */
    public void hideKeyboard() {
        // The icon is reset here but voiceActive is left as it is, so callers that need both set
        // the flag themselves.
        voiceButton.setImageResource(R.drawable.ic_mic_white);
        InputMethodManager im = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }
    //endregion


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
        // These lookups need inflated children with these ids. The fields are then used without
        // null checks everywhere else.
        searchEditText = findViewById(R.id.RV_EditText);
        AppCompatImageView backButton = findViewById(R.id.RV_Search_Back);
        voiceButton = findViewById(R.id.RV_VoiceSearch);

        // apply the secondary text color to the field and icons
        int tint = ContextCompat.getColor(this.getContext().getApplicationContext(), R.color.abc_secondary_text_material_light);
        searchEditText.setTextColor(tint);
        searchEditText.setHintTextColor(tint);
        backButton.setColorFilter(tint);
        voiceButton.setColorFilter(tint);

        searchEditText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(this.textWatcher);
        searchEditText.setOnEditorActionListener(this.editorActionListener);

        // Focus drives the keyboard: gaining focus shows it, and losing it, for example through
        // clearFocus from the back button or the search action, hides it.
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showKeyboard();
                else hideKeyboard();
            }
        });
    }


    public void onClick(View view){
        switch(view.getId()){
            // Back clears focus, which hides the keyboard through the focus listener, then
            // collapse empties the text and animates the bar away.
            case R.id.RV_Search_Back:
                voiceActive = false;
                voiceButton.setImageResource(R.drawable.ic_mic_white);
                searchEditText.clearFocus();
                this.collapse();
                break;
            case R.id.RV_EditText:
                // Tapping the field switches the trailing icon to clear even when the field is
                // still empty.
                voiceActive = true;
                voiceButton.setImageResource(R.drawable.abc_ic_clear_material);
                this.showKeyboard();
                break;
            case R.id.RV_VoiceSearch:
                // With the clear icon showing, the tap empties the field; that setText also runs
                // the watcher, which resets the flag and icon as well.
                if (voiceActive) {
                    searchEditText.setText("");
                    voiceActive = false;
                    this.hideKeyboard();
                    voiceButton.setImageResource(R.drawable.ic_mic_white);
                }
                else {
                    this.hideKeyboard();
                    try {
                        //start intent to listen for speech
                        Intent listenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        // Free-form language model, meaning the recognizer is not limited to a
                        // fixed grammar.
                        listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        ((BaseRingtoneActivity) getContext()).startActivityForResult(listenIntent, 111);
                    }
                    catch (ActivityNotFoundException e) {
                        // Reached when no activity can handle speech recognition; the user gets a
                        // snackbar instead.
                        e.printStackTrace();
                        ((BaseRingtoneActivity) getContext()).showSnackbar(R.string.voice_search_not_supported);
                    }
                }
                break;
        }
    }


    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryListener = listener;
    }


    public void setQueryText(String query) {
        // The text is set only while expanded. The flag is raised first because setText runs
        // afterTextChanged synchronously, so the watcher skips the change and lowers the flag. The
        // reset after the if also covers a null query or a collapsed bar.
        if (query != null && expanded) {
            suppressingText = true;
            searchEditText.setText(query);
        }
        suppressingText = false;
    }


    public void applyQueryText(String query) {
        if (query != null) {
            // Unlike setQueryText, the watcher is not suppressed here, so a non-empty query
            // already reaches onQueryChanged through it. Queries of two or more characters are
            // then passed a second time here, while a single character goes only through the
            // watcher.
            searchEditText.setText(query);
            if (query.length() > 1) {
                if (queryListener != null) { queryListener.onQueryChanged(query); }
            }
        }
    }


    //region Text Changed Listener
    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // A suppressed change is skipped exactly once and the flag cleared, so the next edit
            // reaches the listener again.
            if (!suppressingText) {
                String query = s.toString();
                // Non-empty text shows the clear icon and empty text shows the mic. For example,
                // deleting the last character brings back the mic and sends nothing to the
                // listener.
                if (query.length() > 0) {
                    voiceActive = true;
                    voiceButton.setImageResource(R.drawable.abc_ic_clear_material);
                } else {
                    voiceActive = false;
                    voiceButton.setImageResource(R.drawable.ic_mic_white);
                }
                // as user types, pass the query to the listener
                if ((query.length() >= 1) && queryListener != null) {
                    queryListener.onQueryChanged(query);
                }
            }
            else { suppressingText = false; }
        }

    };

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Only the IME search action submits; other actions return false so their default
            // handling proceeds.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchEditText.clearFocus();
                hideKeyboard();
                // Reads the field's current text, which clearing focus and hiding the keyboard
                // leave untouched, so an empty query is submitted as an empty string.
                submitSearch(view.getEditableText().toString());
                return true;
            }
            return false;
        }
    };
    //endregion


    //region Helpers
    public final void submitSearch(String query) {
        if (queryListener != null) {
            queryListener.onQuerySubmitted(query);
        }
    }
    //endregion

}
