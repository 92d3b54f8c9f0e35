package com.mivorio.dev315366.app339857;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio57087Test
{
	@Test
	public void opensFromTheLauncherAndPlaysTheTappedRow() throws Exception
	{
		Radio57096Test.opensAndPlaysTappedRow(2, "57087", Radio57087_PlaylistManager.class);
	}
}
