package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import media.talkative.mobify.models.Organization;

/**
 * Horizontal organization picker (my connections, contact us): one avatar and name per
 * organization, the selected one highlighted; a tap hands the organization to the listener.
 */
public class OrganizationAdapter extends RecyclerView.Adapter<OrganizationAdapter.OrganizationViewHolder> {

    private final OnOrganizationSelectedListener listener;
    private final List<Organization> organizations;
    private Long selectedOrganizationId;

    public OrganizationAdapter(OnOrganizationSelectedListener listener, List<Organization> organizations, Long selectedOrganizationId) {
        this.listener = listener;
        this.organizations = organizations;
        this.selectedOrganizationId = selectedOrganizationId;
    }

    public void setSelectedOrganizationId(Long selectedOrganizationId) {
        this.selectedOrganizationId = selectedOrganizationId;
        notifyDataSetChanged();
    }

    @Override
    public OrganizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrganizationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_organization_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(OrganizationViewHolder holder, int position) {
        Organization organization = organizations.get(position);
        holder.organization = organization;
        holder.nameText.setText(organization.getName());
        holder.avatarImage.setImageResource(R.color.textLightGrey);
        if (organization.getAvatar() != null && !organization.getAvatar().isEmpty()) {
            Picasso.with(holder.itemView.getContext()).load(organization.getAvatar())
                    .placeholder(R.color.textLightGrey).error(R.color.textLightGrey).into(holder.avatarImage);
        }
        boolean selected = organization.getId() != null && organization.getId().equals(selectedOrganizationId);
        holder.itemView.setSelected(selected);
        holder.avatarImage.setBorderColor(ContextCompat.getColor(holder.itemView.getContext(),
                selected ? R.color.greenTalkative : android.R.color.transparent));
    }

    @Override
    public int getItemCount() {
        return organizations.size();
    }

    public interface OnOrganizationSelectedListener {
        void onOrganizationSelected(Organization organization);
    }

    class OrganizationViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView avatarImage;
        final TextView nameText;
        Organization organization;

        OrganizationViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.img_organization);
            nameText = itemView.findViewById(R.id.txt_organization);
            itemView.setOnClickListener(v -> listener.onOrganizationSelected(organization));
        }
    }
}
