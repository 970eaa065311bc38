/*
 * Connects a SettingView to the views of its inflated layout. It fills the target's single-view
 * fields and three arrays, and routes clicks from eleven views into the target's onClick. For each
 * clickable view the constructor looks it up, casts it to the field type where there is a field,
 * keeps it in a private field and attaches a debounced listener that forwards to onClick. unbind
 * undoes all of this in one pass and can succeed only once, because it clears target at the end.
 */
package com.prilanor.fancykey.keyboard.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.SettingIconView;

public class SettingView_ViewBinding<T extends SettingView> implements Unbinder
{
	/**
	 * The bound SettingView. It is null after unbind, which is how a repeated unbind is detected.
	 */
	protected T target;

	/**
	 * Each of these holds a view that got a click listener, so unbind can remove the listener
	 * without looking the view up again.
	 */
	private View fancyBackView;
	private View batterySaveView;
	private View soundView;
	private View vibrationView;
	private View autoCorrectionView;
	private View capitalizationView;
	private View swipeView;
	private View pressEffectView;
	private View bgEffectView;
	private View emojiPredictView;
	private View moreSettingView;

	@UiThread
	public SettingView_ViewBinding( final T target, View source )
	{
		this.target = target;

		View view;
		// findRequiredView throws if no view with this id exists under source. The description
		// string names the field and method that needed it, for that error.
		view = Utils.findRequiredView( source, R.id.fancy_back, "field 'fancyBack' and method 'onClick'" );
		// castView throws if the found view is not a Button. The same view object is kept in
		// fancyBackView for unbind.
		target.fancyBack = Utils.castView( view, R.id.fancy_back, "field 'fancyBack'", Button.class );
		fancyBackView = view;
		// DebouncingOnClickListener ignores a click that arrives while an earlier one is still
		// being debounced. doClick passes the clicked view on, so target.onClick can switch on its
		// id.
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_battery_save, "field 'sivBatterySave' and method 'onClick'" );
		target.sivBatterySave = Utils.castView( view, R.id.siv_battery_save, "field 'sivBatterySave'", SettingIconView.class );
		batterySaveView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_sound, "field 'sivKeyPressVolume' and method 'onClick'" );
		target.sivKeyPressVolume = Utils.castView( view, R.id.siv_sound, "field 'sivKeyPressVolume'", SettingIconView.class );
		soundView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_vibration, "field 'sivVibration' and method 'onClick'" );
		target.sivVibration = Utils.castView( view, R.id.siv_vibration, "field 'sivVibration'", SettingIconView.class );
		vibrationView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_auto_correction, "field 'sivAutoCorrection' and method 'onClick'" );
		target.sivAutoCorrection = Utils.castView( view, R.id.siv_auto_correction, "field 'sivAutoCorrection'", SettingIconView.class );
		autoCorrectionView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_capitalization, "field 'sivCapitalization' and method 'onClick'" );
		target.sivCapitalization = Utils.castView( view, R.id.siv_capitalization, "field 'sivCapitalization'", SettingIconView.class );
		capitalizationView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_swipe, "field 'sivSwipeInput' and method 'onClick'" );
		target.sivSwipeInput = Utils.castView( view, R.id.siv_swipe, "field 'sivSwipeInput'", SettingIconView.class );
		swipeView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_press_effect, "field 'sivPressEffect' and method 'onClick'" );
		target.sivPressEffect = Utils.castView( view, R.id.siv_press_effect, "field 'sivPressEffect'", SettingIconView.class );
		pressEffectView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_bg_effect, "field 'sivBgEffect' and method 'onClick'" );
		target.sivBgEffect = Utils.castView( view, R.id.siv_bg_effect, "field 'sivBgEffect'", SettingIconView.class );
		bgEffectView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		view = Utils.findRequiredView( source, R.id.siv_emoji_predict, "field 'sivEmojiPredict' and method 'onClick'" );
		target.sivEmojiPredict = Utils.castView( view, R.id.siv_emoji_predict, "field 'sivEmojiPredict'", SettingIconView.class );
		emojiPredictView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		// This view has no single-view field on the target, so it is only found and given a
		// listener. It is looked up again below as part of powerSavingExclude.
		view = Utils.findRequiredView( source, R.id.siv_more_setting, "method 'onClick'" );
		moreSettingView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clickedView )
			{
				target.onClick( clickedView );
			}
		} );
		// Array order follows the id order in the target's BindViews annotation; each label must
		// exist and be a TextView.
		target.tvLabels = Utils.arrayOf(
			Utils.findRequiredViewAsType( source, R.id.tv_emoji_predict, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_battery_save, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_sound, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_vibration, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_auto_correction, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_capitalization, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_swipe, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_press_effect, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_bg_effect, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_more_setting, "field 'tvLabels'", TextView.class ),
			Utils.findRequiredViewAsType( source, R.id.tv_ad, "field 'tvLabels'", TextView.class ) );
		// These ids are views already bound above, so the array entries and the single fields
		// point to the same objects.
		target.powerSavingInclude = Utils.arrayOf(
			Utils.findRequiredViewAsType( source, R.id.siv_sound, "field 'powerSavingInclude'", SettingIconView.class ),
			Utils.findRequiredViewAsType( source, R.id.siv_vibration, "field 'powerSavingInclude'", SettingIconView.class ),
			Utils.findRequiredViewAsType( source, R.id.siv_press_effect, "field 'powerSavingInclude'", SettingIconView.class ),
			Utils.findRequiredViewAsType( source, R.id.siv_bg_effect, "field 'powerSavingInclude'", SettingIconView.class ) );
		// siv_more_setting must be a SettingIconView here, even though its listener binding above
		// needs only a plain View.
		target.powerSavingExclude = Utils.arrayOf(
			Utils.findRequiredViewAsType( source, R.id.siv_battery_save, "field 'powerSavingExclude'", SettingIconView.class ),
			Utils.findRequiredViewAsType( source, R.id.siv_auto_correction, "field 'powerSavingExclude'", SettingIconView.class ),
			Utils.findRequiredViewAsType( source, R.id.siv_capitalization, "field 'powerSavingExclude'", SettingIconView.class ),
			Utils.findRequiredViewAsType( source, R.id.siv_swipe, "field 'powerSavingExclude'", SettingIconView.class ),
			Utils.findRequiredViewAsType( source, R.id.siv_more_setting, "field 'powerSavingExclude'", SettingIconView.class ),
			Utils.findRequiredViewAsType( source, R.id.siv_emoji_predict, "field 'powerSavingExclude'", SettingIconView.class ) );
	}

	@Override
	@CallSuper
	public void unbind()
	{
		T target = this.target;
		// A null target means the bindings were already cleared, so a second call fails instead of
		// touching nulled fields.
		if( target == null ) throw new IllegalStateException( "Bindings already cleared." );

		// Nulls every view reference held by the target so it no longer points into this layout.
		target.fancyBack = null;
		target.sivBatterySave = null;
		target.sivKeyPressVolume = null;
		target.sivVibration = null;
		target.sivAutoCorrection = null;
		target.sivCapitalization = null;
		target.sivSwipeInput = null;
		target.sivPressEffect = null;
		target.sivBgEffect = null;
		target.sivEmojiPredict = null;
		target.tvLabels = null;
		target.powerSavingInclude = null;
		target.powerSavingExclude = null;

		// Each listener holds the target captured by the constructor, so removing it stops these
		// views from reaching the target after unbind.
		fancyBackView.setOnClickListener( null );
		fancyBackView = null;
		batterySaveView.setOnClickListener( null );
		batterySaveView = null;
		soundView.setOnClickListener( null );
		soundView = null;
		vibrationView.setOnClickListener( null );
		vibrationView = null;
		autoCorrectionView.setOnClickListener( null );
		autoCorrectionView = null;
		capitalizationView.setOnClickListener( null );
		capitalizationView = null;
		swipeView.setOnClickListener( null );
		swipeView = null;
		pressEffectView.setOnClickListener( null );
		pressEffectView = null;
		bgEffectView.setOnClickListener( null );
		bgEffectView = null;
		emojiPredictView.setOnClickListener( null );
		emojiPredictView = null;
		moreSettingView.setOnClickListener( null );
		moreSettingView = null;

		// Cleared last, so any later unbind call hits the null check above.
		this.target = null;
	}
}
