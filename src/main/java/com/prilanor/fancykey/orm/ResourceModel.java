/*
 * Base DBFlow row for a named downloadable resource, tracking when it was first seen and whether
 * the user has opened it. Fresh instances count as clicked; ResourceSync overrides both fields
 * when merging.
 */
package com.prilanor.fancykey.orm;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class ResourceModel extends BaseModel implements Serializable {
	public String name;
	public Date createdAt;
	public boolean isClicked;

	public ResourceModel() {
		isClicked = true;
		createdAt = new Date();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setClicked(boolean clicked) {
		isClicked = clicked;
		// Writes the change to the database at once.
		this.update();
	}

    /**
     * whether it was created during the last 7 days and hasn't been clicked
     */
    public boolean isNew() {
        return ResourceSync.isNewResource(this);
    }

	@Override
	public String toString() {
		// Calls isNew, so createdAt must be set.
		return "ResourceModel{" +
				"name='" + name + '\'' +
				", createdAt=" + createdAt +
				", isClicked=" + isClicked +
				", isNew=" + isNew() +
				'}';
	}
}
