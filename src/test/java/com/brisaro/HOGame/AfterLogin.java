package com.brisaro.HOGame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests that start from a guest login, with the welcome banner closed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AfterLogin {
	Host host;

	@Before
	public void login() throws Exception {
		host = new Host();
		// Each test gets a new host that is already logged in as a guest.
		host.guest();
	}

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
		// The activity runs to its end, then posted work drains so that none of it runs in the
		// next test.
		host.settle();
	}
}
