/*
 * Feeds CrashHandlerUtil.parseINI two GAME_START and two GAME_FILES blocks, then checks that each
 * section name maps to one Properties that holds keys from every copy, with the last value kept
 * where a key repeats.
 */
package com.dalrovel.plugin;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class CrashHandlerUtilTest
{
	// crash_game.log is appended to: every includeFile adds another [GAME_FILES] section.
	@Test
	public void repeatedSectionsAreMergedLaterValuesWinning() throws Exception
	{
		Map<String, Properties> ini = CrashHandlerUtil.parseINI(new StringReader(
				"[GAME_START]\nAccountId=a1\n[GAME_FILES]\nlog1=/x/a.log\n"
				+ "[GAME_START]\nAccountId=a2\n[GAME_FILES]\nlog2=/x/b.log\n"));

		// AccountId is a1 in the first GAME_START block and a2 in the second, so the merged
		// section must report a2.
		assertEquals("a2", ini.get("GAME_START").getProperty("AccountId"));
		assertEquals("/x/a.log", ini.get("GAME_FILES").getProperty("log1"));
		assertEquals("/x/b.log", ini.get("GAME_FILES").getProperty("log2"));
	}
}
