/*
 * Plain serializable holder for a custom theme's choices: a ButtonBean, button shape, size and
 * menu color. It also holds settings for an official button background: a flag, a color, an alpha
 * and whether the button has a color item. It has only getters and setters.
 */
package com.prilanor.fancykey.customization;

import java.io.Serializable;

public class CustomThemeBean implements Serializable {
    /**
     * Held by reference; the setter stores the given bean as it is.
     */
    private ButtonBean buttonBean;
    /**
     * Read and written through getButtonShape and setButtonShape.
     */
    private int shape;
    /**
     * Starts at 50 until setButtonSize is called.
     */
    private int buttonSize = 50;
    private int menuColor;

    //official button
    private boolean isOfficialButtonBackground = false;
    /**
     * The official-button color and alpha both start at zero, and isOfficialButtonBackground
     * starts false.
     */
    private int officialBtnBackgroundColor = 0;
    private int alphaForOfficialBtn = 0;
    private boolean hasColorItem = false;//if button has color item

    public ButtonBean getButtonBean() {
        return buttonBean;
    }

    public void setButtonBean(ButtonBean buttonBean) {
        this.buttonBean = buttonBean;
    }

    public int getButtonShape() {
        return shape;
    }

    public void setButtonShape(int buttonShape) {
        this.shape = buttonShape;
    }

    public int getButtonSize() {
        return buttonSize;
    }

    public void setButtonSize(int buttonSize) {
        this.buttonSize = buttonSize;
    }

    public int getMenuColor() {
        return menuColor;
    }

    public void setMenuColor(int menuColor) {
        this.menuColor = menuColor;
    }

    public int getOfficialBtnBackgroundColor() {
        return officialBtnBackgroundColor;
    }

    public void setOfficialBtnBackgroundColor(int officialBtnBackgroundColor) {
        this.officialBtnBackgroundColor = officialBtnBackgroundColor;
    }

    public int getAlphaForOfficialBtn() {
        return alphaForOfficialBtn;
    }

    public void setAlphaForOfficialBtn(int alphaForOfficialBtn) {
        this.alphaForOfficialBtn = alphaForOfficialBtn;
    }

    public void setHasColorItem(boolean hasColorItem) {
        this.hasColorItem = hasColorItem;
    }

    public boolean getHasColorItem() {
        return hasColorItem;
    }

    public boolean isOfficialButtonBackground() {
        return isOfficialButtonBackground;
    }

    public void setOfficialButtonBackground(boolean officialButtonBackground) {
        isOfficialButtonBackground = officialButtonBackground;
    }
}
