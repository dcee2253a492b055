/*
 * Checks a username against rules in order and returns the string resource of the first rule it
 * breaks, or the success message.
 */
package com.ralretra.util;

import com.ralretra.connect.R;

public final class UsernameValidator {


	public static int validate(String username) {
		if(username.matches("^[0-9]{1,}\\w*")){
			return R.string.set_username_msg_username_can_t_start_with_number;
		}
		else if(!username.matches("^[a-zA-Z]([\\._]?[a-zA-Z0-9])*")){
			return R.string.set_username_msg_only_letters_and_numbers;
		}
		else if(!isLongEnough(username)){
			return R.string.set_username_msg_username_is_to_short;
		}

		return R.string.set_username_msg_username_correct;
	}

	public static boolean isLongEnough(String username) {
		return username.length() >= 6;
	}

}
