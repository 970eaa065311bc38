/*
 * Describes one language as read by Gson from the languages.json catalogue: its directory,
 * dictionary, labels, download path and keyboard layouts. Identity is the directory name alone, so
 * equals and hashCode let list lookups in LanguageManager match any instance with the same
 * dirName.
 */
package com.prilanor.fancykey.language;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class LanguageMeta implements Serializable {

	protected String downloadURI;
	protected String dirName;
	protected String dictName;
	protected String shortName;
	protected String label;
	protected List<String> layouts;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public String getDownloadURI() {
		return downloadURI;
	}

	public void setDownloadURI(String downloadURI) {
		this.downloadURI = downloadURI;
	}

	public void setLayouts(List<String> resources) {
		this.layouts = resources;
	}

	public List<String> getLayouts() {
		return layouts;
	}

	/**
	 * Shows the part after the first underscore, so "xx_abc" becomes "abc" and "a_b_c" becomes
	 * "b"; names without an underscore are kept whole.
	 */
	public CharSequence[] getLayoutArray() {
		CharSequence[] layouts = new CharSequence[getLayouts().size()];
		for (int i = 0; i < getLayouts().size(); i++) {
			String layout = getLayouts().get(i);
			if (layout.contains("_")) {
				layout = layout.split("_")[1];
			}
			layouts[i] = layout;
		}
		return layouts;
	}

	public boolean isDefaultLanguage() {
		return dirName.equals("English(US)");
	}

	/**
	 * Takes the text after the last slash, so "a/b/en.zip" gives "en.zip"; with no slash
	 * lastIndexOf is -1 and the whole string is returned.
	 */
	public String getZIPName() {
		int i = downloadURI.lastIndexOf('/'); // find the last index of slash
		return downloadURI.substring(i + 1);
	}

	/**
	 * Korean is identified by the dictionary name "ko_KO", which also switches off gesture input
	 * and the dictionary file check.
	 */
	public boolean isKorean() {
		return getDictName().equals("ko_KO");
	}

	public boolean supportGestureInput() {
		return !isKorean();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LanguageMeta that = (LanguageMeta) o;

		return dirName != null ? dirName.equals(that.getDirName()) : that.dirName == null;

	}

	@Override
	public int hashCode() {
		return dirName != null ? dirName.hashCode() : 0;
	}

	@Override
	public String toString() {
		// Prints the fields as Gson JSON.
		return new Gson().toJson(this);
	}
}
