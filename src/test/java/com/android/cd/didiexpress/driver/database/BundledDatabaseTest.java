/*
 * Reads the bundled lookup tables through DataHelper and checks sample rows: the coordinates and
 * id of 成都, a county id, a truck length band, a truck class name and the weather codes of two
 * cities.
 */
package com.android.cd.didiexpress.driver.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.cd.didiexpress.driver.objects.City;
import com.android.cd.didiexpress.driver.objects.TruckClass;
import com.android.cd.didiexpress.driver.objects.TruckLength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lookup rows the verification spinners, rescue request and weather line read. */
@RunWith(RobolectricTestRunner.class)
public class BundledDatabaseTest {

	@Test
	public void lookupTablesReadAsDataHelperExpects() {
		// Stays null when no row is named 成都, and then the first assert below throws a
		// NullPointerException.
		City chengdu = null;
		for (City city : DataHelper.getCities()) {
			if ("成都".equals(city.getName())) {
				chengdu = city;
			}
		}
		assertEquals(30.657, chengdu.getLat(), 0.001);
		assertEquals(104.066, chengdu.getLng(), 0.001);
		assertEquals(chengdu.getId(), DataHelper.getCityId("成都"));
		// Only a positive id is required for the county, not a fixed value.
		assertTrue(DataHelper.getCountyId("武侯区") > 0);

		boolean found = false;
		for (TruckLength length : DataHelper.getTruckLength()) {
			// The comparison uses ==, so the row must read back as exactly the floats 4.2f and
			// 3.8f.
			found |= length.getMax() == 4.2f && length.getMin() == 3.8f;
		}
		assertTrue(found);
		boolean named = false;
		for (TruckClass truckClass : DataHelper.getTruckClass()) {
			named |= "东风轻卡".equals(truckClass.getName());
		}
		assertTrue(named);

		// The weather lookup takes the name with 市, unlike getCityId above, and its code is
		// compared as text.
		assertEquals("101270101", DataHelper.getWeatherCity("成都市").getNumber());
		assertEquals("101010100", DataHelper.getWeatherCity("北京市").getNumber());
	}
}
