package app.ui;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class PhoneUtils {
  // Replaces the "+7" prefix with "8" and keeps digits only
  public static final String normalizePhone(String phone) {
    Intrinsics.checkNotNullParameter(phone, "<this>");
    // The prefix is swapped before non-digits are stripped, because stripping first would drop the
    // plus sign.
    return new Regex("[^\\d]").replace(StringsKt.replace(phone, "+7", "8", false), "");
  }
}
