package com.mivorio.dev315366.app339857;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio57098Test
{
	@Test
	public void opensFromTheLauncherAndPlaysTheTappedRow() throws Exception
	{
		Radio57096Test.opensAndPlaysTappedRow(13, "57098", Radio57098_PlaylistManager.class);
	}
}
