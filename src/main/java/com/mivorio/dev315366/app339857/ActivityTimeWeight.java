/*
 * An immutable value that holds a component name, a long time and a float weight. Equality,
 * hashing and a bracketed text form are all based on those three values. The string constructor
 * parses a flattened component name and then hands off to the main constructor.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{
  
  public final ComponentName activity;
  public final long time;
  public final float weight;
  
  public ActivityTimeWeight(ComponentName input_activity, long input_time, float input_weight)
  {
    activity = input_activity;
    time = input_time;
    weight = input_weight;
  }
  
  public ActivityTimeWeight(String input_activityString, long input_time, float input_weight)
  {
    // ComponentName.unflattenFromString returns null for a string it cannot parse, so activity may
    // be null; equals and hashCode both handle that case.
    this(ComponentName.unflattenFromString(input_activityString), input_time, input_weight);
  }
  
  public final boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    ActivityTimeWeight other = (ActivityTimeWeight) obj;
    if (activity == null) {
      if (other.activity != null) return false;
    } else if (!activity.equals(other.activity)) return false;
    if (time != other.time) return false;
    // Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ, which
    // keeps equals consistent with hashCode.
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;
    return true;
  }
  
  public final int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((activity == null) ? 0 : activity.hashCode());
    // Folds the 64-bit time into 32 bits by XOR-ing its high and low halves, the same mix
    // Long.hashCode uses.
    result = prime * result + (int) (time ^ (time >>> 32));
    result = prime * result + Float.floatToIntBits(weight);
    return result;
  }
  
  public final String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("; activity:").append(this.activity);
    sb.append("; time:").append(this.time);
    // BigDecimal prints the exact binary value of the float, so a weight of 0.1f appears as
    // 0.100000001490116119384765625 rather than 0.1.
    sb.append("; weight:").append(new BigDecimal(this.weight));
    sb.append("]");
    return sb.toString();
  }
  
}
