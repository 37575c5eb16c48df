/*
 * Immutable value pairing an Android component with a long time and a float weight. equals and
 * hashCode compare and hash the same three fields, so equal instances always hash alike and can
 * serve as map keys or set members.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;

import java.math.BigDecimal;

/** Stores component name and weight */
public final class ActivityWeight {
	public final ComponentName activity;
	public final long time;
	public final float weight;
	
	public ActivityWeight(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
	
	/**
	 * Parses a flattened component string. If parsing yields null, equals and hashCode still work,
	 * because both handle a null activity explicitly.
	 */
	public ActivityWeight(String activity, long time, float weight) {
		this(
				ComponentName.unflattenFromString(activity),
				time, weight);
	}
	
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActivityWeight other = (ActivityWeight) obj;
		if (activity == null) {
			if (other.activity != null)
				return false;
		} else if (!activity.equals(other.activity))
			return false;
		if (time != other.time)
			return false;
		// Raw bits are compared rather than using ==, so NaN equals NaN while 0.0f and -0.0f
		// differ. This matches the bits hashed below.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((activity == null) ? 0 : activity.hashCode());
		// XOR of the high and low 32 bits lets both halves of the long affect the hash.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
    public String toString() {
    	StringBuilder out = new StringBuilder();
		out.append("[");
    	out.append("; activity:").append(activity);
    	out.append("; time:").append(time);
    	// BigDecimal prints the float's exact binary value, e.g. 0.1f appears as
    	// 0.100000001490116119384765625 rather than 0.1.
    	out.append("; weight:").append(new BigDecimal(weight));
		out.append("]");
    	return out.toString();
    }
}
