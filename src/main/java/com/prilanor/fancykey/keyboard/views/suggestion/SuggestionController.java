/*
 * Links an InputView's folded and unfolded suggestion lists to the input controller. It scrolls
 * both lists back to the start and decides whether the expand button is shown from how many
 * suggestions fit completely in the folded bar. It installs listeners on both adapters: a tap
 * picks the suggestion, and the unfolded list first collapses and returns to the keyboard. A long
 * press opens the delete-candidate dialog for suggestion types other than 0 and 2.
 * bindFoldListener and bindUnfoldListener must run before rows are tapped.
 */
package com.prilanor.fancykey.keyboard.views.suggestion;

import android.support.v7.widget.LinearLayoutManager;

import com.prilanor.fancykey.input.KeyboardInputController;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.SuggestionListener;
import com.prilanor.fancykey.keyboard.views.InputView;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;

/**
 * Controller which operates suggestions
 */
public class SuggestionController {
    private KeyboardInputController inputConnection;
    private InputView inputView;

    public SuggestionController(InputView inputView, KeyboardInputController inputConnection) {
        this.inputView = inputView;
        this.inputConnection = inputConnection;
    }

    public void scrollToTop() {
        inputView.getFoldSuggestionBar().smoothScrollToPosition(0);
        inputView.getUnfoldRecyclerView().smoothScrollToPosition(0);
    }



    /**
     * Compares the count of completely visible rows with the new size. Example: 5 suggestions with
     * rows 0 to 4 fully shown gives 5 >= 5, so the button is hidden; rows 0 to 3 give 4 < 5, so it
     * is shown. With 8 or more the button is always shown without measuring. If no row is fully
     * visible, both positions are -1 and the count is 1.
     */
    public void updateFoldVisibility(int newSuggestionsSize) {
        if (newSuggestionsSize < 8) {
            // The folded bar must use a LinearLayoutManager, or this cast throws.
            LinearLayoutManager layoutManager = (LinearLayoutManager) inputView.getFoldSuggestionBar().getLayoutManager();
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();

            if ((lastPosition - firstPosition + 1) >= newSuggestionsSize) {
                inputView.hideExpandButton();
                // A single suggestion is scrolled back to the start of the bar.
                if(newSuggestionsSize == 1) {
                    inputView.getFoldSuggestionBar().smoothScrollToPosition(0);
                }
            }
            else {
                inputView.showExpandButton();
            }
        }
        else {
            inputView.showExpandButton();
        }
    }

    public void bindFoldListener() {
        inputView.getFoldRecyclerViewAdapter().setListener(new SuggestionListener() {

            @Override
            public void onSuggestionSelected(Suggestion suggestion) {
                inputConnection.onSuggestionPicked(suggestion);
            }

            @Override
            public void onSuggestionHighlighted(Suggestion suggestion) {
                // Types 0 and 2 never open the delete dialog; every other type does.
                int type = suggestion.suggestionType;
                if (type != 0 && type != 2) {
                    FancyKeyboardService.getInstance().showDeleteCandidateDialog(suggestion, inputView);
                }
            }
        });
    }

    public void bindUnfoldListener() {
        inputView.getUnFoldSuggestionBarAdapter().setListener(new SuggestionListener() {
            @Override
            public void onSuggestionSelected(Suggestion suggestion) {
                // The unfolded list is closed and the keyboard shown before the suggestion is
                // passed on.
                inputView.collapseSuggestions();
                inputView.showKeyboardView();
                inputConnection.onSuggestionPicked(suggestion);
            }

            @Override
            public void onSuggestionHighlighted(Suggestion suggestion) {
                int type = suggestion.suggestionType;
                if (type != 0 && type != 2) {
                    FancyKeyboardService.getInstance().showDeleteCandidateDialog(suggestion, inputView);
                }
            }
        });
    }

}
