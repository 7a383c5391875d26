/*
 * Shows the given model ids as a paged list of buttons and, when one is clicked, sends a
 * SelectModelC2SPacket with the block position and that id, then closes. rebuildButtons does all
 * layout: it runs from init and again after each page change, working out rows per page from the
 * screen height, clamping the page, and re-adding every widget. It also stores titleY and pageY,
 * which render uses to draw the title and the page indicator.
 */
package com.zallatro.client.screen;

import com.zallatro.network.NetworkHandler;
import com.zallatro.network.SelectModelC2SPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class ModelSelectionScreen extends Screen
{
    /**
     * Rows per page are kept between MIN_ITEMS_PER_PAGE and DEFAULT_ITEMS_PER_PAGE, whatever the
     * screen height.
     */
    private static final int DEFAULT_ITEMS_PER_PAGE = 8;
    private static final int MIN_ITEMS_PER_PAGE = 3;
    private static final int ROW_HEIGHT = 20;
    private static final int CONTENT_WIDTH = 200;
    private static final int TOP_MARGIN = 10;
    private static final int BOTTOM_MARGIN = 10;
    private static final int TITLE_TO_PAGE_GAP = 12;
    private static final int PAGE_TO_NAV_GAP = 10;
    private static final int NAV_TO_LIST_GAP = 8;
    private static final int LIST_TO_CLOSE_GAP = 10;

    private final BlockPos blockPos;
    private final List<String> modelIds;

    /**
     * Updated on click; the matching entry is labelled with a leading "> ".
     */
    private String selectedModelId;
    private int page = 0;
    private int itemsPerPage = DEFAULT_ITEMS_PER_PAGE;
    private int titleY;
    private int pageY;

    public ModelSelectionScreen(BlockPos blockPos, List<String> modelIds, String selectedModelId)
    {
        super(Component.m_237115_("gui.zallatro.title"));
        this.blockPos = blockPos;
        // Copied, so later changes to the caller's list do not affect this screen.
        this.modelIds = new ArrayList<>(modelIds);
        this.selectedModelId = selectedModelId;
    }

    @Override
    protected void m_7856_()
    {
        this.rebuildButtons();
    }

    private void rebuildButtons()
    {
        // Clears the old widgets first, so paging does not stack new buttons on top of old ones.
        this.m_169413_();
        int centerX = this.f_96543_ / 2;
        int titleHeight = 9;
        int pageHeight = 9;
        int navHeight = 20;
        int closeHeight = 20;
        int usableHeight = this.f_96544_ - TOP_MARGIN - BOTTOM_MARGIN;
        // Sums to 98. With height 240, usable is 220 and (220 - 98) / 20 gives 6 rows; with height
        // 150 it gives 1, raised to 3.
        int fixedHeight = titleHeight + TITLE_TO_PAGE_GAP + pageHeight + PAGE_TO_NAV_GAP + navHeight + NAV_TO_LIST_GAP + LIST_TO_CLOSE_GAP + closeHeight;
        int maxRowsByHeight = Math.max(MIN_ITEMS_PER_PAGE, (usableHeight - fixedHeight) / ROW_HEIGHT);
        this.itemsPerPage = Math.max(MIN_ITEMS_PER_PAGE, Math.min(DEFAULT_ITEMS_PER_PAGE, maxRowsByHeight));

        // Ceiling division with at least one page: 13 ids at 6 per page give (13 + 5) / 6 = 3
        // pages, and an empty list still shows page 1 of 1.
        int totalPages = Math.max(1, (this.modelIds.size() + this.itemsPerPage - 1) / this.itemsPerPage);

        // A resize can change itemsPerPage and so totalPages; this keeps the current page in
        // range.
        if (this.page >= totalPages)
        {
            this.page = totalPages - 1;
        }

        this.titleY = TOP_MARGIN;
        this.pageY = this.titleY + TITLE_TO_PAGE_GAP;
        int navY = this.pageY + PAGE_TO_NAV_GAP;
        int listY = navY + navHeight + NAV_TO_LIST_GAP;
        int listHeight = this.itemsPerPage * ROW_HEIGHT;
        // The close button sits just below the list but is never placed lower than 30 pixels above
        // the bottom edge, even if it then overlaps the list.
        int closeY = Math.min(this.f_96544_ - BOTTOM_MARGIN - closeHeight, listY + listHeight + LIST_TO_CLOSE_GAP);

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.zallatro.prev_page"), button ->
        {
            // Both nav buttons rebuild the whole screen so the list shows the rows of the new
            // page.
            if (this.page > 0)
            {
                this.page--;
                this.rebuildButtons();
            }
        }).m_252987_(centerX - 100, navY, 95, navHeight).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.zallatro.next_page"), button ->
        {
            if (this.page + 1 < totalPages)
            {
                this.page++;
                this.rebuildButtons();
            }
        }).m_252987_(centerX + 5, navY, 95, navHeight).m_253136_());

        int startIndex = this.page * this.itemsPerPage;
        int endIndex = Math.min(this.modelIds.size(), startIndex + this.itemsPerPage);

        for (int i = startIndex; i < endIndex; i++)
        {
            final String modelId = this.modelIds.get(i);
            boolean selected = modelId.equals(this.selectedModelId);
            Component label = Component.m_237113_((selected ? "> " : "") + modelId);

            // Clicking records the choice, sends it to the server and closes the screen.
            this.m_142416_(Button.m_253074_(label, button ->
            {
                this.selectedModelId = modelId;
                NetworkHandler.CHANNEL.sendToServer(new SelectModelC2SPacket(this.blockPos, modelId));
                this.m_7379_();
            }).m_252987_(centerX - 100, listY + (i - startIndex) * ROW_HEIGHT, CONTENT_WIDTH, ROW_HEIGHT).m_253136_());
        }

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.zallatro.close"), button -> this.m_7379_())
            .m_252987_(centerX - 100, closeY, CONTENT_WIDTH, closeHeight).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // Same formula as in rebuildButtons, using the itemsPerPage that it last stored.
        int totalPages = Math.max(1, (this.modelIds.size() + this.itemsPerPage - 1) / this.itemsPerPage);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.titleY, 0xFFFFFF);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("gui.zallatro.page", this.page + 1, totalPages), this.f_96543_ / 2, this.pageY, 0xA0A0A0);
    }

    @Override
    public boolean m_7043_()
    {
        // Returning false keeps the screen from pausing the game.
        return false;
    }
}
