/*
 * Robolectric tests of the three-step adoption screen after Support.login: pick a breed, name the
 * dog, then continue or finish. Helpers open the screen once three breed rows are bound, click
 * rows and the shared next button, and wait for step 3 after each submit. The tests cover row
 * contents, step indicators, toasts, the three-pet limit, a failed adoption that keeps the name,
 * and unknown or absent tokens.
 */
package com.sellafen.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellafen.pet.activity.AdoptActivity;
import com.sellafen.pet.activity.LoginActivity;
import com.sellafen.pet.activity.MainActivity;
import com.sellafen.pet.model.Breed;
import com.sellafen.pet.model.PetDetail;
import com.sellafen.pet.network.RetrofitClient;
import com.sellafen.pet.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdoptTest {
    private AdoptActivity activity;

    /**
     * The three rows are what row(0) to row(2) below index into, so the wait needs both an adapter
     * and all three children.
     */
    private void open() {
        activity = Robolectric.buildActivity(AdoptActivity.class).setup().get();
        RecyclerView breeds = activity.findViewById(R.id.rv_breeds);
        Support.until(() -> breeds.getAdapter() != null && breeds.getChildCount() == 3);
    }

    /**
     * getChildAt counts attached children, so the index equals the breed position only while every
     * row is on screen.
     */
    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.rv_breeds)).getChildAt(position);
    }

    /**
     * One button serves both steps: it leaves step 1 and submits in step 2, where its label
     * becomes 完成领养.
     */
    private void next() {
        activity.findViewById(R.id.btn_next).performClick();
    }

    /**
     * One whole adoption; the wait ends when the server's answer has shown step 3, so the counter
     * is ready to read.
     */
    private void adopt(int position, String name) {
        row(position).performClick();
        next();
        ((EditText) activity.findViewById(R.id.et_pet_name)).setText(name);
        next();
        Support.until(() -> activity.findViewById(R.id.layout_step3).getVisibility() == View.VISIBLE);
    }

    @Test
    public void twoDogsOfDifferentBreedsAreAdopted() throws Exception {
        String token = Support.login("adopt-two");
        open();
        // Row 0 is 柴犬, so its icon comes from the shiba branch of Breed.getIconResId.
        assertEquals("柴犬", ((TextView) row(0).findViewById(R.id.tv_breed_name)).getText().toString());
        assertEquals("忠诚又活泼的日本犬", ((TextView) row(0).findViewById(R.id.tv_breed_desc)).getText().toString());
        assertEquals(R.drawable.ic_dog_shiba,
                shadowOf(((ImageView) row(0).findViewById(R.id.iv_breed_icon)).getDrawable()).getCreatedFromResId());

        row(0).performClick();
        assertEquals(R.drawable.ic_dog_shiba,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_selected_breed)).getDrawable()).getCreatedFromResId());
        next();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_step2).getVisibility());
        assertEquals("完成领养", ((Button) activity.findViewById(R.id.btn_next)).getText().toString());
        assertEquals(R.drawable.circle_step_completed,
                shadowOf(activity.findViewById(R.id.tv_step1).getBackground()).getCreatedFromResId());
        ((EditText) activity.findViewById(R.id.et_pet_name)).setText("小柴");
        next();
        Support.until(() -> activity.findViewById(R.id.layout_step3).getVisibility() == View.VISIBLE);
        // The counter reads adopted/3, here 1/3 after the first dog.
        assertEquals("已领养 1/3 只狗狗", ((TextView) activity.findViewById(R.id.tv_current_pets)).getText().toString());

        // Continue goes back to step 1, clears the name field and also drops the selection, as the
        // next toast shows.
        activity.findViewById(R.id.btn_continue).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_step1).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_pet_name)).getText().toString());
        next();
        Support.toast("请先选择狗狗品种");

        adopt(1, "阿柯");
        assertEquals("已领养 2/3 只狗狗", ((TextView) activity.findViewById(R.id.tv_current_pets)).getText().toString());
        activity.findViewById(R.id.btn_finish).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The server side agrees: two pets for this token, in adoption order.
        List<PetDetail> pets = RetrofitClient.getInstance().getApi().getAllPets("Bearer " + token)
                .execute().body().getData();
        assertEquals(2, pets.size());
        assertEquals("小柴", pets.get(0).getPetName());
        assertEquals("阿柯", pets.get(1).getPetName());
    }

    @Test
    public void stepTwoKeepsTheNameWhenItIsEmptyOrRefused() throws Exception {
        Support.login("adopt-refused");
        open();
        // Next with no breed selected stays in step 1 and shows the choose-a-breed toast.
        next();
        Support.toast("请先选择狗狗品种");
        row(2).performClick();
        next();
        // The second next is in step 2 with an empty name, which gives the enter-a-name toast.
        next();
        Support.toast("请输入狗狗名字");

        // The breed was withdrawn on the server after the list loaded.
        Field id = Breed.class.getDeclaredField("id");
        id.setAccessible(true);
        // Breed has no setter, so the id of the activity's own third Breed is overwritten
        // reflectively; the next submit uses 99 and is answered with 领养失败.
        id.set(((List<?>) Support.field(activity, "breedList")).get(2), 99);
        ((EditText) activity.findViewById(R.id.et_pet_name)).setText("金金");
        next();
        Support.toast("领养失败");
        // After the failure the screen stays on step 2 with the typed name intact.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_step2).getVisibility());
        assertEquals("金金", ((EditText) activity.findViewById(R.id.et_pet_name)).getText().toString());
    }


    @Test
    public void continueIsHiddenAfterTheThirdAdoption() throws Exception {
        Support.login("adopt-three");
        open();
        adopt(0, "一号");
        activity.findViewById(R.id.btn_continue).performClick();
        adopt(1, "二号");
        activity.findViewById(R.id.btn_continue).performClick();
        // The third adoption reaches the cap: continue is gone and finish is the way out.
        adopt(2, "三号");
        assertEquals("已领养 3/3 只狗狗", ((TextView) activity.findViewById(R.id.tv_current_pets)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_continue).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_finish).getVisibility());
    }

    @Test
    public void unknownTokenFailsTheBreedsAndNoTokenGoesToLogin() throws Exception {
        // With no stored token, creating the screen finishes it at once and starts LoginActivity.
        SpUtil.getInstance().clear();
        activity = Robolectric.buildActivity(AdoptActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Support.login("adopt-unknown");
        // A token the server does not recognise makes the breed list fail with 加载品种失败.
        SpUtil.getInstance().putString("token", "unknown");
        Robolectric.buildActivity(AdoptActivity.class).setup();
        Support.toast("加载品种失败");
    }
}
