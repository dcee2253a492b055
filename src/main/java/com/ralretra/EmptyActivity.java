/*
 * An activity with no behaviour beyond what BaseActivity gives it.
 */
package com.ralretra;

public class EmptyActivity extends BaseActivity {
}
