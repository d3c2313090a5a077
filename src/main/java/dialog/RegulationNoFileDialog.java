package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.cni.talkative.R;

import media.talkative.mobify.models.Ranking;

/**
 * Told in place of the regulation when the ranking has no regulation file.
 */
public class RegulationNoFileDialog extends DialogFragment {

    public static RegulationNoFileDialog newInstance(Ranking ranking) {
        RegulationNoFileDialog dialog = new RegulationNoFileDialog();
        Bundle args = new Bundle();
        args.putSerializable("ranking_param", ranking);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Ranking ranking = (Ranking) requireArguments().getSerializable("ranking_param");
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ranking_regulation)
                .setMessage(getString(R.string.regulation_no_file, ranking.getTitle()))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
