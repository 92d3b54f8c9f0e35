package com.mivorio.dev315366.app339857;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio57097Test
{
	@Test
	public void opensFromTheLauncherAndPlaysTheTappedRow() throws Exception
	{
		Radio57096Test.opensAndPlaysTappedRow(12, "57097", Radio57097_PlaylistManager.class);
	}
}
