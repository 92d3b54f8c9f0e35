/*
 * Pairs a ResolveInfo with a mutable float weight so a list of them can be sorted heaviest first.
 * Ordering, equality and hash all use only the weight's bit pattern. Two entries with different
 * ResolveInfos but the same weight therefore compare as equal.
 */
package com.mivorio.dev315366.app339857;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A weighted resolveInfo.
 */
public final class WeightedResolveInfo implements Comparable
{

  final ActivityHistoryModel owner;

  public final ResolveInfo resolveInfo;

  public float weight;

  public WeightedResolveInfo(ActivityHistoryModel model, ResolveInfo info)
  {
    owner = model;
    resolveInfo = info;
  }

  /**
   * reverse order by weight
   */
  public final int compareTo(Object other)
  {
    // Subtracting raw bits sorts non-negative weights in descending order. For example, other 2.0
    // against this 1.0 gives a positive result, so this one sorts after.
    return Float.floatToIntBits(((WeightedResolveInfo)other).weight) - Float.floatToIntBits(weight);
  }

  public final boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    if (other == null)
    {
      return false;
    }
    if (getClass() != other.getClass())
    {
      return false;
    }
    WeightedResolveInfo that = (WeightedResolveInfo)other;
    return Float.floatToIntBits(weight) == Float.floatToIntBits(that.weight);
  }

  public final int hashCode()
  {
    return Float.floatToIntBits(weight) + 31;
  }

  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append('[');
    builder.append("resolveInfo:").append(resolveInfo.toString());
    builder.append("; weight:").append(new BigDecimal(weight));
    builder.append(']');
    return builder.toString();
  }

}
