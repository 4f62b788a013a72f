/*
 * Concrete activity that inherits all behaviour from AbsSingleImageActivity.
 */
package cards.davno.ui.postcard;

public class SingleImageActivity extends AbsSingleImageActivity {

}
