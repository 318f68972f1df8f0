/*
 * Compares two FeedUpdateModel items only by whether each departure locality equals cityName;
 * sortMinibusOrders and its three helper comparators use it to separate city departures.
 */
package kz.valtavan.aparupassenger.utils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

import kz.valtavan.aparupassenger.model.FeedUpdateModel;
import kotlin.comparisons.ComparisonsKt;

// Puts orders departing from the given city first
public final class LocalityComparator<T> implements Comparator {

	public LocalityComparator(String cityName) {
		this.cityName = cityName;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		// Arguments are swapped on purpose: compareValues puts false before true, so a matching o1
		// gives -1.
		return ComparisonsKt.compareValues(Intrinsics.areEqual(((FeedUpdateModel) o2).getFrom_localityname(), cityName), Intrinsics.areEqual(((FeedUpdateModel) o1).getFrom_localityname(), cityName));
	}

	final String cityName;
}
