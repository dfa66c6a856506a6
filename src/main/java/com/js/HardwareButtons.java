package com.js;

import android.view.KeyEvent;

import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;
import com.google.gson.Gson;

import java.util.Map;

// аппаратные кнопки, которые страница забрала себе: их нажатие уходит странице событием
public class HardwareButtons {
	private final JSEventDispatcher dispatcher;
	private boolean back, menu, volumeUp, volumeDown;

	HardwareButtons(JSEventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	// input, например {"back":true,"volumeUp":true}; кнопки, которых нет в input, не меняются
	public void changeProperty(String input) {
		Map<String, Boolean> buttons = new Gson().fromJson(input, Map.class);
		back = valueOf(buttons, "back", back);
		menu = valueOf(buttons, "menu", menu);
		volumeUp = valueOf(buttons, "volumeUp", volumeUp);
		volumeDown = valueOf(buttons, "volumeDown", volumeDown);
	}

	private static boolean valueOf(Map<String, Boolean> buttons, String name, boolean current) {
		return buttons.containsKey(name) ? buttons.get(name) : current;
	}

	// true, если нажатие отдано странице и системе его обрабатывать не нужно
	public boolean onKeyDown(int keyCode) {
		String event = null;
		if (keyCode == KeyEvent.KEYCODE_BACK && back) {
			event = "backButtonEvent";
		} else if (keyCode == KeyEvent.KEYCODE_MENU && menu) {
			event = "menuButtonEvent";
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && volumeUp) {
			event = "volumeUpButtonEvent";
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volumeDown) {
			event = "volumeDownButtonEvent";
		}
		if (event == null) {
			return false;
		}
		dispatcher.dispatchEvent(event, null);
		return true;
	}
}
