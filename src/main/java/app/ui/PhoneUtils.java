package app.ui;

import dc.Intrinsics;

import lc.j_2;
import lc.m_2;

public final class PhoneUtils {
  // Replaces the "+7" prefix with "8" and keeps digits only
  public static final String normalizePhone(String str) {
    Intrinsics.f(str, "<this>");
    // The prefix is swapped before non-digits are stripped, because stripping first would drop the
    // plus sign.
    return new j_2("[^\\d]").e(m_2.B(str, "+7", "8", false, 4, null), "");
  }
}
