/*
 * Shows a panel of keyboard setting toggles and keeps them in step with the shared user settings
 * in both directions. Clicks arrive through onClick, which writes the new state into the
 * UserSettings singleton and, for some toggles, reloads the keyboard or notifies theme listeners.
 * Preference changes come back through onSharedPreferenceChanged, which re-checks the matching
 * toggle. Colors and font come from the current theme in onComplete, which must run after initView
 * has inflated the layout and bound the views. Theme and preference listeners are registered while
 * the view is attached to a window and removed on detach.
 */
package com.prilanor.fancykey.keyboard.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.PhotoMainActivity;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.panels.FancyPanel;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ViewSetters;
import com.prilanor.fancykey.views.SettingIconView;

public class SettingView extends FrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener, ThemeCallback
{
	@BindView( R.id.siv_battery_save )
	SettingIconView sivBatterySave;
	@BindView( R.id.siv_sound )
	SettingIconView sivKeyPressVolume;
	@BindView( R.id.siv_vibration )
	SettingIconView sivVibration;
	@BindView( R.id.siv_auto_correction )
	SettingIconView sivAutoCorrection;
	@BindView( R.id.siv_capitalization )
	SettingIconView sivCapitalization;
	@BindView( R.id.siv_swipe )
	SettingIconView sivSwipeInput;
	@BindView( R.id.siv_press_effect )
	SettingIconView sivPressEffect;
	@BindView( R.id.siv_bg_effect )
	SettingIconView sivBgEffect;
	@BindView( R.id.siv_emoji_predict )
	SettingIconView sivEmojiPredict;

	@BindView( R.id.fancy_back )
	Button fancyBack;

	@BindViews( {R.id.tv_emoji_predict, R.id.tv_battery_save, R.id.tv_sound, R.id.tv_vibration, R.id.tv_auto_correction, R.id.tv_capitalization, R.id.tv_swipe, R.id.tv_press_effect,
		R.id.tv_bg_effect, R.id.tv_more_setting, R.id.tv_ad} )
	TextView[] tvLabels;

	/**
	 * The four toggles that are made unclickable while battery save mode is on; see initView and
	 * the batterySaveMode preference case.
	 */
	@BindViews( {R.id.siv_sound, R.id.siv_vibration, R.id.siv_press_effect, R.id.siv_bg_effect} )
	SettingIconView[] powerSavingInclude;
	/**
	 * Toggles that stay clickable in battery save mode; here they are only recolored in
	 * onComplete.
	 */
	@BindViews( {R.id.siv_battery_save, R.id.siv_auto_correction, R.id.siv_capitalization, R.id.siv_swipe, R.id.siv_more_setting, R.id.siv_emoji_predict} )
	SettingIconView[] powerSavingExclude;

	private FancyPanel fancyPanel;

	public SettingView( Context context )
	{
		super( context );
		// Order matters: initView binds the views that onComplete then recolors, and those fields
		// are null until it has run.
		initView( context );
		onComplete();
	}

	public void setParent( FancyPanel fancyPanel )
	{
		this.fancyPanel = fancyPanel;
	}

	private UserSettings settings;

	private void initView( Context context )
	{
		// Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
		// which is where ButterKnife.bind then finds them by id.
		LayoutInflater.from( context ).inflate( R.layout.view_setting, this, true );
		ButterKnife.bind( this );

		settings = UserSettings.getInstance();

		// Volume and vibration are stored as levels, so a toggle shows on for any level above
		// zero.
		sivKeyPressVolume.setChecked( settings.getKeyPressVolume() > 0 );
		sivVibration.setChecked( settings.getVibrationLevel() > 0 );

		sivPressEffect.setChecked( settings.isKeyPressEffect() );
		sivBgEffect.setChecked( settings.isBackgroundEffect() );

		sivBatterySave.setChecked( settings.isBatterySaveMode() );
		sivAutoCorrection.setChecked( settings.isAutoCorrection() );
		sivCapitalization.setChecked( settings.isAutoCapitalization() );
		sivSwipeInput.setChecked( settings.isSwipeInput() );
		sivEmojiPredict.setChecked( settings.isEmojiPrediction() );

		boolean isBatterySaving = settings.isBatterySaveMode();
		// Example: with battery save on, isBatterySaving is true and the four powerSavingInclude
		// toggles get clickable false.
		ButterKnife.apply( powerSavingInclude, ViewSetters.clickableSetter(), !isBatterySaving );

		settings.getPreferences().registerOnSharedPreferenceChangeListener( this );

	}

	@Override
	public void onComplete()
	{
		// One theme color is used for every label, the back button and all toggle icons, so they
		// change together.
		int textColor = ThemeManager.getInstance().getTheme( getContext() ).getColor( "Setting_Text_Color_Key" );
		ButterKnife.apply( tvLabels, ViewSetters.textColorSetter(), textColor );

		Typeface myTypeface = Typeface.createFromAsset( getContext().getAssets(), "fonts/fancykey-android.ttf" );
		fancyBack.setTextColor( textColor );
		// MULTIPLY tints the button's existing background drawable with the text color rather than
		// replacing it.
		fancyBack.getBackground().setColorFilter( textColor, PorterDuff.Mode.MULTIPLY );
		fancyBack.setTypeface( myTypeface );

		ButterKnife.apply( powerSavingInclude, ViewSetters.iconColorSetter(), textColor );
		ButterKnife.apply( powerSavingExclude, ViewSetters.iconColorSetter(), textColor );

	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		ThemeManager.getInstance().addListener( this, getContext() );
		settings.getPreferences().registerOnSharedPreferenceChangeListener( this );
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		ThemeManager.getInstance().removeListener( this );
		settings.getPreferences().unregisterOnSharedPreferenceChangeListener( this );
	}

	@Override
	protected void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		// Clears and re-inflates so the layout resources for the new configuration are used, then
		// rebinds and recolors the same way the constructor does.
		removeAllViews();
		initView( getContext() );
		onComplete();
	}

	@OnClick( {R.id.fancy_back, R.id.siv_battery_save, R.id.siv_sound, R.id.siv_vibration, R.id.siv_auto_correction, R.id.siv_capitalization, R.id.siv_swipe, R.id.siv_press_effect, R.id.siv_bg_effect,
		R.id.siv_emoji_predict, R.id.siv_more_setting} )
	public void onClick( View view )
	{
		switch( view.getId() )
		{
			case R.id.fancy_back:
				// Only a FancyPanel parent can show the ad panel; with any other parent, or none,
				// the back button does nothing.
				if( getParent() != null && getParent() instanceof FancyPanel )
				{
					( ( FancyPanel )getParent() ).showAdPanel();
				}
				break;
			case R.id.siv_battery_save:
				if( view instanceof SettingIconView )
				{
					// Clears the setSaveBatteryByDialog flag, then stores the toggle's checked
					// state as battery save mode and notifies theme listeners.
					settings.setSaveBatteryByDialog( false );
					settings.setBatterySaveMode( ( ( SettingIconView )view ).isChecked() );
					ThemeManager.getInstance().notifyListeners( getContext() );
				}
				break;

			case R.id.siv_sound:
				if( view instanceof SettingIconView )
				{
					if( ( ( SettingIconView )view ).isChecked() )
					{
						// Turning sound on restores the level saved in the tag when it was turned
						// off, but never below 7. Example: tag 3 gives max(3, 7) = 7, tag 10 gives
						// 10, and no tag gives 7.
						int level = view.getTag() != null ? Math.max( ( Integer )view.getTag(), 7 ) : 7;
						settings.setKeyPressVolume( level );
					}
					else
					{
						// Saves the effective volume in the view's tag before zeroing it, so the
						// next switch-on can restore it.
						view.setTag( settings.getEffectiveKeyPressVolume() );
						settings.setKeyPressVolume( 0 );
					}
				}
				break;

			case R.id.siv_vibration:
				if( view instanceof SettingIconView )
				{
					if( ( ( SettingIconView )view ).isChecked() )
					{
						// Same restore rule as sound with a floor of 2: tag 1 gives 2, tag 4 gives
						// 4, and no tag gives 2.
						int level = view.getTag() != null ? Math.max( ( Integer )view.getTag(), 2 ) : 2;
						settings.setVibrationLevel( level );
					}
					else
					{
						view.setTag( settings.getEffectiveVibrationLevel() );
						settings.setVibrationLevel( 0 );
					}
				}
				break;

			case R.id.siv_auto_correction:
				if( view instanceof SettingIconView )
				{
					settings.setAutoCorrection( ( ( SettingIconView )view ).isChecked() );
					// Auto-correction and capitalization changes reload the keyboard through the
					// service singleton.
					FancyKeyboardService.getInstance().reloadKeyboard();
				}
				break;
			case R.id.siv_capitalization:
				if( view instanceof SettingIconView )
				{
					settings.setAutoCapitalization( ( ( SettingIconView )view ).isChecked() );
					FancyKeyboardService.getInstance().reloadKeyboard();
				}
				break;
			case R.id.siv_swipe:
				if( view instanceof SettingIconView )
				{
					settings.setSwipeInput( ( ( SettingIconView )view ).isChecked() );
				}
				break;

			case R.id.siv_press_effect:
				if( view instanceof SettingIconView )
				{
					settings.setKeyPressEffect( ( ( SettingIconView )view ).isChecked() );
					ThemeManager.getInstance().notifyListeners( getContext() );
				}
				break;

			case R.id.siv_bg_effect:
				if( view instanceof SettingIconView )
				{
					settings.setBackgroundEffect( ( ( SettingIconView )view ).isChecked() );
				}
				break;

			case R.id.siv_emoji_predict:
				if( view instanceof SettingIconView )
				{
					settings.setEmojiPrediction( ( ( SettingIconView )view ).isChecked() );
				}
				break;

			case R.id.siv_more_setting:
				Intent fancySettings = new Intent( getContext(), PhotoMainActivity.class );
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				fancySettings.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				fancySettings.putExtra( "showStartAd", false );
				fancySettings.putExtra( "to_fragment", "SettingsFragment" );
				getContext().startActivity( fancySettings );
				break;

			default:
				com.orhanobut.logger.Logger.e( "unhandled click in AdvSettingView id : %d", view.getId() );
		}
	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		// Each case re-reads the value from settings rather than from sharedPreferences; keys not
		// listed are ignored.
		switch( key )
		{
			case "batterySaveMode":
				// Keeps the four power-saving toggles clickable only while battery save mode is
				// off, matching initView.
				ButterKnife.apply( powerSavingInclude, ViewSetters.clickableSetter(), !settings.isBatterySaveMode() );

				sivBatterySave.setChecked( settings.isBatterySaveMode() );
				break;

			case "keyPressVolume":
				// Uses the effective getters here, not the raw level getters read in initView.
				sivKeyPressVolume.setChecked( settings.getEffectiveKeyPressVolume() > 0 );
				break;

			case "vibrationLevel":
				sivVibration.setChecked( settings.getEffectiveVibrationLevel() > 0 );
				break;

			case "autoCorrection":
				sivAutoCorrection.setChecked( settings.isAutoCorrection() );
				break;

			case "autoCapitalization":
				sivCapitalization.setChecked( settings.isAutoCapitalization() );
				break;

			case "swipeInput":
				sivSwipeInput.setChecked( settings.isSwipeInput() );
				break;

			case "keyPressEffect":
				// Uses the Allowed getters, so the checked state can differ from the raw stored
				// flags read in initView.
				sivPressEffect.setChecked( settings.isKeyPressEffectAllowed() );
				break;

			case "backgroundEffect":
				sivBgEffect.setChecked( settings.isBackgroundEffectAllowed() );
				break;

			case "emojiPrediction":
				sivEmojiPredict.setChecked( settings.isEmojiPrediction() );
				break;

			default:
				break;
		}
	}

}
