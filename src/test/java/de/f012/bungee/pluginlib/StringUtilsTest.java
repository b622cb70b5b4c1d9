/*
 * Checks that StringUtils.getHumanList joins items with commas and an "and" before the last,
 * returns a single item alone, and turns an empty list into an empty string.
 */
package de.f012.bungee.pluginlib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.f012.bungee.pluginlib.utils.StringUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void humanListJoinsWithCommasAndAFinalAnd() {
		assertEquals("a, b and c", StringUtils.getHumanList(Arrays.asList("a", "b", "c")));
		assertEquals("a", StringUtils.getHumanList(Collections.singletonList("a")));
		assertEquals("", StringUtils.getHumanList(Collections.<String>emptyList()));
	}
}
