/*
 * Empty activity that only inherits BaseActivity's behaviour.
 */
package linktop.bw.activity;

public class MineActivity extends BaseActivity {
}
