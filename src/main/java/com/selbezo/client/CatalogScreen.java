/*
 * Shows the items one case type can yield as cards colored by quality, and lets a player in
 * creative mode stage catalog edits and send them to the server. Cards come from
 * ClientCatalogState through rebuildEntries, which layers this session's added items and quality
 * overrides onto the server list and sorts the result. Staged edits (quality overrides, resets,
 * added items, weight and enchant percentages) stay in the session fields until saveEdits packs
 * them with the current server state into one CatalogEditPayload, or clearEditSession drops them.
 * Popups are boolean flags: render draws the one that is open, and mouseClicked sends each click
 * to the topmost open popup first. Every click handler recomputes the layout its renderer used, so
 * any change to positions or sizes must be made in both methods.
 */
package com.selbezo.client;

import com.selbezo.CaseType;
import com.selbezo.PoolType;
import com.selbezo.Quality;
import com.selbezo.WeightMath;
import com.selbezo.catalog.CatalogEntry;
import com.selbezo.network.CatalogEditPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** セレクター専用カタログ画面（編集モード付き） */
public final class CatalogScreen extends Screen {
    /**
     * Screen shown again when Escape is pressed with no popup open and edit mode off.
     */
    private final AbstractContainerScreen<?> parent;
    private final CaseType caseType;
    /**
     * Sorted card list; rebuildEntries replaces it with an immutable copy and nothing else writes
     * it.
     */
    private List<CatalogEntry> entries = List.of();
    /**
     * Counted in rows, not cards, and clamped against the current row count every frame in
     * renderGrid.
     */
    private int scrollOffset = 0; // 行単位のスクロールオフセット

    // 編集モード
    private int customPage = 0;
    /**
     * Set only by the edit toggle, which is drawn and checked only in creative mode, and cleared
     * by clearEditSession.
     */
    private boolean editMode;
    /**
     * Quality chosen this session per registry id. renderCard, getCurrentQ and rebuildEntries give
     * it priority over the server value, and saveEdits applies it last, so it wins there too.
     */
    private final Map<ResourceLocation, Quality> editOverrides = new LinkedHashMap<>();
    /**
     * Ids reset this session. They hide server quality and pool overrides in the preview and are
     * removed from both maps in saveEdits; picking a quality or adding the item again takes the id
     * out of this set.
     */
    private final Set<ResourceLocation> resetIds = new HashSet<>();
    /**
     * Items added through the add menu this session. They appear as extra cards and become pool
     * overrides for this case type's pool on save.
     */
    private final Set<ResourceLocation> addedItems = new HashSet<>();
    /**
     * Edited weights in whole percent, keyed by case type. This screen only ever writes its own
     * caseType, and having any key counts as an unsaved change.
     */
    private final Map<CaseType, int[]> weightEdits = new HashMap<>();
    /**
     * The weights editor draws in place of the grid and takes clicks only while editMode is also
     * set.
     */
    private boolean weightsEditorOpen;

    // アイテム追加
    private boolean addMenuOpen;
    /**
     * Opened from the edit footer. Render and click checks don't test editMode for it, but
     * clearEditSession closes it when edit mode ends.
     */
    private boolean customViewOpen;
    /**
     * Quality given to items picked in the add menu, and the fallback in rebuildEntries for an
     * added item that has no override.
     */
    private Quality addQuality = Quality.GREEN;
    /**
     * Typed through charTyped and trimmed by Backspace in keyPressed; at most 40 characters.
     */
    private String searchQuery = "";
    /**
     * Filled by updateSearch: at most 200 items sorted by display name.
     */
    private List<Item> searchResults = List.of();
    /**
     * Index of the first visible search row, clamped to the list length on every frame and every
     * scroll.
     */
    private int searchScroll;

    // 品質セレクター（カード左クリック）
    private boolean qualitySelectorOpen;
    /**
     * Registry id the quality selector writes to; set together with qualitySelectorCurrent just
     * before the selector opens.
     */
    private ResourceLocation qualitySelectorTarget;
    private Quality qualitySelectorCurrent;

    // バリデーションエラー
    private boolean errorFlash;
    /**
     * The weight-total error is drawn for 2000 ms after this time; the flag itself is never
     * cleared.
     */
    private long errorFlashTime;

    // 変更破棄確認
    private boolean confirmExitOpen;
    // 全リセット確認
    private boolean confirmResetOpen;
    /**
     * Drawn on top of everything else while open, and it takes every click before the other
     * popups.
     */
    private boolean enchantEditorOpen;
    /**
     * Session enchant percentages per case type. On entering edit mode it is filled with a copy of
     * the server values, so a missing key means "use the base percent".
     */
    private Map<CaseType, Integer> editEnchantOverrides = new EnumMap<>(CaseType.class);
    /**
     * Server enchant overrides as they were when edit mode began; hasUnsavedChanges compares
     * against it, because editEnchantOverrides is prefilled and its being non-empty says nothing
     * about a change.
     */
    private Map<CaseType, Integer> initialEnchantOverrides = Map.of();

    /**
     * Cleared at the start of each renderGrid and set by renderCard only outside edit mode, so at
     * most one tooltip is drawn per frame, after the scissor is lifted.
     */
    private Item hoveredItem;
    private int hoveredMx, hoveredMy;

    /**
     * Card size and gap in pixels; each grid step is CARD_W + CARD_PAD = 38 across and CARD_H +
     * CARD_PAD = 46 down.
     */
    private static final int CARD_W = 36, CARD_H = 44, CARD_PAD = 2;
    private static final int HEADER_H = 42;
    private static final int FOOTER_H = 44;

    /**
     * The parent is kept only to return to it on Escape; caseType fixes the pool, the weights and
     * the enchant key for the screen's whole life.
     */
    public CatalogScreen(AbstractContainerScreen<?> parent, CaseType caseType) {
        super(Component.translatable("screen.mc_box.catalog"));
        this.parent = parent;
        this.caseType = caseType;
    }

    /**
     * Runs when the screen opens and again on every resize, so the card list is rebuilt from the
     * latest client state each time.
     */
    @Override
    protected void init() {
        super.init();
        rebuildEntries();
    }

    /**
     * Builds the card list: the server entries for the pool, then this session's added items, then
     * session quality overrides, then the sort.
     */
    private void rebuildEntries() {
        // Copied into an ArrayList because added entries are appended and overridden entries
        // replaced in place.
        var base = new ArrayList<>(ClientCatalogState.entries(caseType.pool()));
        var existing = new HashSet<Item>();
        for (var e : base) existing.add(e.item());
        // 追加アイテム
        PoolType pool = caseType.pool();
        // addedItems is a HashSet, so added cards are appended in hash order; the stable sort
        // below keeps that order among cards of equal quality and score.
        for (var id : addedItems) {
            if (resetIds.contains(id)) continue; // 追加後にリセットされた場合はスキップ
            var item = BuiltInRegistries.ITEM.get(id);
            // An item already in the server list isn't appended twice; its session quality is
            // still applied in the loop below.
            if (item != null && !existing.contains(item)) {
                // New cards take the session override if there is one, otherwise whatever
                // addQuality holds at rebuild time.
                var q = editOverrides.getOrDefault(id, addQuality);
                // The flags follow the pool: weapon for WEAPON or ALL, equipment for EQUIPMENT or
                // ALL, food only for FOOD. The score is 0, so the sort puts these first among
                // cards of their quality.
                base.add(new CatalogEntry(item,
                        pool == PoolType.WEAPON || pool == PoolType.ALL,
                        pool == PoolType.EQUIPMENT || pool == PoolType.ALL,
                        pool == PoolType.FOOD, 0, q));
            }
        }
        // editOverrides を反映
        for (int i = 0; i < base.size(); i++) {
            // Replaces the quality of every entry, server or added, that has a session override,
            // keeping its flags and score.
            var e = base.get(i);
            var id = BuiltInRegistries.ITEM.getKey(e.item());
            var ov = id == null ? null : editOverrides.get(id);
            if (ov != null) base.set(i, new CatalogEntry(e.item(), e.weapon(), e.equipment(), e.food(), e.score(), ov));
        }
        // Sorts by quality ordinal, then score ascending. For example, (ordinal 2, score 5), (0,
        // 9) and (0, 3) come out as (0, 3), (0, 9), (2, 5).
        base.sort(Comparator.comparing((CatalogEntry e) -> e.quality().ordinal()).thenComparingDouble(CatalogEntry::score));
        // Immutable snapshot, so drawing and click lookups see a fixed list until the next
        // rebuild.
        entries = List.copyOf(base);
    }

    // 画面サイズから列数・行数を計算
    private int columns() { return Math.max(1, (width - 20) / (CARD_W + CARD_PAD)); }
    /**
     * Rows that fit between header and footer, at least one; for a height of 240, (240 - 42 - 44 -
     * 20) / 46 = 2.
     */
    private int rows() { return Math.max(1, (height - HEADER_H - FOOTER_H - 20) / (CARD_H + CARD_PAD)); }
    private int pageSize() { return columns() * rows(); }
    /**
     * Pages needed for all entries, rounded up and never below 1; 25 entries at 10 per page give
     * 3.
     */
    private int pageCount() {
        int ps = pageSize(); return ps <= 0 ? 1 : Math.max(1, (entries.size() + ps - 1) / ps);
    }
    /**
     * Gates the edit toggle: true only when a player exists and has instant build, as in creative
     * mode.
     */
    private boolean isCreative() { return minecraft != null && minecraft.player != null && minecraft.player.getAbilities().instabuild; }

    /**
     * Percent weights for the bar and the editor: the session edit when there is one, otherwise
     * the server values converted by WeightMath.
     */
    private int[] currentWeights() {
        var ew = weightEdits.get(caseType);
        // Returns the stored array itself, so callers that change it change the session edit.
        if (ew != null) return ew;
        return basisToPercent(serverWeights());
    }

    /**
     * Raw server weight per quality, indexed by ordinal, read fresh from ClientCatalogState on
     * each call.
     */
    private int[] serverWeights() {
        int[] weights = new int[Quality.values().length];
        for (var quality : Quality.values()) {
            weights[quality.ordinal()] = ClientCatalogState.weight(caseType, quality);
        }
        return weights;
    }

    private static int[] basisToPercent(int[] basis) {
        return WeightMath.toPercent(basis);
    }

    /**
     * Inverse scale for sending: each percent times 100, so 25 becomes 2500 and a valid total of
     * 100 becomes 10000.
     */
    private static int[] percentToBasis(int[] pct) {
        int[] basis = new int[pct.length];
        for (int i = 0; i < pct.length; i++) basis[i] = pct[i] * 100;
        return basis;
    }

    // ===== システムボタン =====

    private boolean hasUnsavedChanges() {
        // True when any staged change exists; the edit toggle and Escape use it to decide whether
        // to ask before leaving edit mode.
        return !editOverrides.isEmpty() || !resetIds.isEmpty() || !addedItems.isEmpty() || !weightEdits.isEmpty()
                || !editEnchantOverrides.equals(initialEnchantOverrides);
    }

    /**
     * Draws in layers: background and title, weight bar, edit toggle, then exactly one main panel,
     * the footer, the error line, and finally the modal dialogs, which push to z 500 so they cover
     * everything drawn before.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        // Translucent dark wash over the vanilla background so the cards and text stay readable.
        g.fill(0, 0, width, height, 0xD810141C);

        Component title = editMode
                ? Component.translatable("screen.mc_box.catalog.edit.title", Component.translatable("item.mc_box." + caseType.id()))
                : Component.translatable("screen.mc_box.catalog.title", Component.translatable("item.mc_box." + caseType.id()));
        center(g, title, width / 2, 8, 0xFFFFFF);
        // Outside edit mode the bar uses raw server weights, in edit mode percentages;
        // renderWeightBar divides by the total, so both scales give the same proportions.
        renderWeightBar(g, 16, 24, width - 32, editMode ? currentWeights() : serverWeights());

        // 編集ボタン
        if (isCreative()) {
            // The button is as wide as its label plus 12; mouseClicked repeats this calculation,
            // so both must change together.
            int bw = font.width(Component.translatable("screen.mc_box.catalog.edit.toggle")) + 12;
            int bx = width - bw - 8;
            int by = 6;
            // The hover and click areas both span y 6 to 20, matching the 14px button height.
            boolean h = mx >= bx && mx < bx + bw && my >= by && my < by + 14;
            g.fill(bx, by, bx + bw, by + 14, h ? 0xFF505A68 : 0xFF3A4050);
            g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.toggle"), bx + bw / 2, by + 3,
                    editMode ? 0xFF66DDAA : 0xFFAAB2C0);
        }

        // Only one main panel is drawn per frame; the first open flag in this chain wins, and the
        // grid is the fallback.
        if (editMode && weightsEditorOpen) {
            renderWeightsEditor(g, mx, my);
        } else if (editMode && addMenuOpen) {
            renderAddMenu(g, mx, my);
        } else if (editMode && qualitySelectorOpen) {
            renderGrid(g, mx, my);
            // The selector sits at z 500 over an opaque fill that runs past every screen edge,
            // hiding the grid drawn just before.
            g.pose().pushPose();
            g.pose().translate(0, 0, 500);
            g.fill(-width, -height, width * 2, height * 2, 0xFF000000);
            renderQualitySelector(g, mx, my);
            g.pose().popPose();
        } else if (customViewOpen) {
            renderCustomView(g, mx, my);
        } else {
            renderGrid(g, mx, my);
        }

        // The custom view draws its own page and back hints, so neither footer is drawn under it.
        if (!customViewOpen) {
            if (editMode) {
                renderEditFooter(g, mx, my);
            } else {
                center(g, Component.translatable("screen.mc_box.catalog.page", entries.size()),
                        width / 2, height - 16, 0xAAB2C0);
            }
        }

        // エラーフラッシュ
        if (errorFlash && System.currentTimeMillis() - errorFlashTime < 2000) {
            // Shown until 2000 ms after the last failed check, whether or not the weights editor
            // is still open.
            center(g, Component.translatable("screen.mc_box.catalog.error.weight_total"),
                    width / 2, 36, 0xFFFF5555);
        }

        // 変更破棄確認ダイアログ (最前面, 全てのポップアップの上)
        if (confirmExitOpen) renderConfirmExit(g, mx, my);
        // Drawn after the exit dialog, so if both are open the reset dialog sits on top, while
        // mouseClicked still gives the exit dialog the click first.
        if (confirmResetOpen) renderConfirmReset(g, mx, my);
        if (enchantEditorOpen) renderEnchantEditor(g, mx, my);
    }

    // ===== 率バー =====

    private void renderWeightBar(GuiGraphics g, int x, int y, int barW, int[] w) {
        var q = Quality.values();
        int total = 0; for (int v : w) total += v;
        // With no weight at all there is nothing to divide by, so the bar is skipped entirely.
        if (total == 0) return;
        int filled = 0;
        for (int i = 0; i < q.length; i++) {
            // Every segment is at least 1px wide, and the last one takes whatever width is left,
            // so the bar ends at barW. For example, weights 50/30/20 on 100px give 50, 30 and
            // 100 - 80 = 20. When the 1px minimums leave nothing, the last segment is 1px, or 0px
            // at weight 0, and the bar runs past barW by that much.
            int seg = Math.max(1, (int) Math.round((double) w[i] / total * barW));
            if (i == q.length - 1) seg = Math.max(w[i] > 0 ? 1 : 0, barW - filled);
            g.fill(x + filled, y, x + filled + seg, y + 6, 0xFF000000 | q[i].color());
            if (w[i] > 0) {
                // The label is the share rounded to a whole percent and is drawn only when its
                // text is narrower than the segment minus 2px.
                String pct = String.valueOf(Math.round(100.0 * w[i] / total));
                if (font.width(pct) < seg - 2)
                    g.drawCenteredString(font, pct, x + filled + seg / 2, y - 1, 0xAAB2C0);
            }
            // The running offset places the next segment right after this one, so there are no
            // gaps between colors.
            filled += seg;
        }
    }

    // ===== グリッド =====

    private void renderGrid(GuiGraphics g, int mx, int my) {
        // Reset before drawing so a tooltip from the last frame doesn't persist once the pointer
        // leaves every card.
        hoveredItem = null;

        // 動的行数計算
        int cols = columns();
        // Reserves 84px under the grid in edit mode for the hint lines and two footer rows, 54px
        // otherwise; at height 240 that leaves 104 or 134px, which is 2 rows in both cases.
        int availableH = height - HEADER_H - 10 - (editMode ? 84 : 54);
        int visRows = Math.max(1, availableH / (CARD_H + CARD_PAD));

        // スクロール制限
        int totalRows = (entries.size() + cols - 1) / cols;
        int maxScroll = Math.max(0, totalRows - visRows);
        // Clamped each frame so a resize or a shorter list can't leave the view past the last row;
        // with 15 entries, 7 columns and 2 visible rows the maximum is 1.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // First card index shown; scrolling by one row moves it by a whole column count.
        int from = scrollOffset * cols;
        int to = Math.min(entries.size(), from + cols * visRows);
        int tw = cols * (CARD_W + CARD_PAD) - CARD_PAD;
        // Centers the block of cards; each card is drawn at column l % cols and row l / cols of
        // the visible slice.
        int sx = (width - tw) / 2;
        // Top of the grid; clickEdit computes the same value as HEADER_H + 10, so the two must
        // stay equal.
        int sy = 52;

        // クリッピング（ヘッダーとフッタにめり込まないように）
        int clipH = visRows * (CARD_H + CARD_PAD) + 2;
        // Clips to the visible rows plus 2px so card borders don't spill into the header or
        // footer.
        g.enableScissor(0, sy, width, sy + clipH);
        for (int i = from; i < to; i++) {
            int l = i - from;
            renderCard(g, sx + (l % cols) * (CARD_W + CARD_PAD),
                    sy + (l / cols) * (CARD_H + CARD_PAD), entries.get(i), mx, my);
        }
        g.disableScissor();

        // Drawn after the scissor is disabled so the tooltip can extend outside the grid area.
        if (hoveredItem != null)
            g.renderTooltip(font, new ItemStack(hoveredItem), hoveredMx, hoveredMy);
        if (entries.isEmpty())
            center(g, Component.translatable("screen.mc_box.catalog.empty"), width / 2, height / 2, 0x888888);

        if (editMode) {
            center(g, Component.translatable("screen.mc_box.catalog.edit.hint"),
                    width / 2, height - FOOTER_H - 40, 0x66BBAA);
            center(g, Component.translatable("screen.mc_box.catalog.edit.hint2"),
                    width / 2, height - FOOTER_H - 28, 0x66BBAA);
        }
    }

    /**
     * Draws one card: a 1px outline (white when hovered), a quality-colored frame, a dark body, a
     * quality strip at the bottom holding the quality name, and the scaled item icon.
     */
    private void renderCard(GuiGraphics g, int x, int y, CatalogEntry entry, int mx, int my) {
        var q = entry.quality(); var id = BuiltInRegistries.ITEM.getKey(entry.item());
        boolean edited = false;
        // In edit mode the session override wins, then any server override, and either marks the
        // card as edited; a reset id skips both and shows the entry's own quality.
        if (editMode && id != null && !resetIds.contains(id)) {
            var ov = editOverrides.get(id);
            if (ov != null) { q = ov; edited = true; }
            else if (ClientCatalogState.qualityOverrides().containsKey(id)) {
                q = ClientCatalogState.qualityOverrides().get(id); edited = true;
            }
        }
        boolean h = mx >= x && mx < x + CARD_W && my >= y && my < y + CARD_H;
        g.fill(x - 1, y - 1, x + CARD_W + 1, y + CARD_H + 1, h ? 0xFFFFFFFF : 0xFF000000);
        g.fill(x, y, x + CARD_W, y + CARD_H, 0xFF000000 | q.color());
        g.fill(x + 2, y + 2, x + CARD_W - 2, y + CARD_H - 2, 0xFF111721);
        g.fill(x + 2, y + CARD_H - 10, x + CARD_W - 2, y + CARD_H - 2, 0xFF000000 | q.color());
        // The clamp bounds don't bind, so the scale is always 1.2222222; the 16px icon becomes
        // about 19.6px, and the translate below centers it with about 8.2px on each side of the
        // 36px card.
        float sc = Math.max(1.2f, Math.min(2.0f, 1.2222222f));
        g.pose().pushPose();
        g.pose().translate(x + (float) CARD_W / 2 - 8 * sc, y + 6, 0);
        g.pose().scale(sc, sc, 1);
        g.renderItem(new ItemStack(entry.item()), 0, 0);
        g.pose().popPose();
        g.drawCenteredString(font, Component.translatable(q.translationKey()), x + CARD_W / 2, y + CARD_H - 9, 0xFFFFFF);
        if (editMode) {
            // The red cross marks cards whose quality differs from the entry's own through a
            // session or server override.
            if (edited) g.drawString(font, "✖", x + CARD_W - 10, y + 1, 0xFFFF5555, true);
            if (h) {
                // A dark band with a hint over the top 12px of the hovered card replaces the
                // tooltip in edit mode.
                g.fill(x, y, x + CARD_W, y + 12, 0xCC000000);
                g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.hover"),
                        x + CARD_W / 2, y + 1, 0xFFAAAA);
            }
        }
        // Tooltips are recorded only outside edit mode, where the hover hint isn't drawn.
        if (h && !editMode) { hoveredItem = entry.item(); hoveredMx = mx; hoveredMy = my; }
    }

    // ===== 品質セレクター（カード左クリック）=====

    private void renderQualitySelector(GuiGraphics g, int mx, int my) {
        // Fixed 220 by 56 panel at y 50; clickQualitySelector uses the same numbers to test hits.
        int pw = 220, ph = 56, px = width / 2 - pw / 2, py = 50;
        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFFFFFFF);
        g.fill(px, py, px + pw, py + ph, 0xFF111821);
        center(g, Component.translatable("screen.mc_box.catalog.edit.select_quality", Component.translatable(qualitySelectorCurrent.translationKey())),
                width / 2, py + 4, 0xFFFFFF);
        var q = Quality.values(); int bw = 32;
        int totalW = q.length * bw;
        // Buttons sit in 32px slots, each drawn 30px wide with a 2px gap, and the whole row is
        // centered in the panel.
        int startX = px + (pw - totalW) / 2;
        for (int i = 0; i < q.length; i++) {
            int bx = startX + i * bw;
            boolean sel = q[i] == qualitySelectorCurrent;
            // The hover area excludes the 2px gap, matching the click test, so a click between two
            // buttons selects neither.
            boolean h = mx >= bx && mx < bx + bw - 2 && my >= py + 20 && my < py + 42;
            g.fill(bx, py + 20, bx + bw - 2, py + 42, sel ? 0xFFFFFFFF : h ? 0xFF505A68 : 0xFF252C38);
            g.fill(bx + 1, py + 21, bx + bw - 3, py + 41, 0xFF000000 | q[i].color());
            g.drawCenteredString(font, Component.translatable(q[i].translationKey()), bx + bw / 2 - 1, py + 27, 0xFFFFFF);
        }
    }

    // ===== 追加メニュー =====

    private void renderAddMenu(GuiGraphics g, int mx, int my) {
        // Panel up to 320 wide and 400 tall, keeping 20px margins; for a 320 by 480 window it is
        // 280 by 400.
        int pw = Math.min(320, width - 40), ph = Math.min(height - 40, 400);
        int px = (width - pw) / 2, py = Math.max(20, (height - ph) / 2);
        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFFFFFFF);
        g.fill(px, py, px + pw, py + ph, 0xEE111821);
        center(g, Component.translatable("screen.mc_box.catalog.edit.add"), width / 2, py + 4, 0xFFFFFF);
        center(g, Component.translatable("screen.mc_box.catalog.edit.add_hint", Component.translatable(addQuality.translationKey())),
                width / 2, py + 14, 0xAAB2C0);
        // The quality row sits 26px below the panel top in 30px steps, each button 28px wide;
        // clickAdd uses the same positions.
        int qrY = py + 26; var q = Quality.values(); int tw = q.length * 30;
        int qsx = (width - tw) / 2;
        for (int i = 0; i < q.length; i++) {
            int qx = qsx + i * 30;
            boolean sel = q[i] == addQuality;
            boolean qh = mx >= qx && mx < qx + 28 && my >= qrY + 10 && my < qrY + 22;
            g.fill(qx, qrY + 10, qx + 28, qrY + 22, sel ? 0xFFFFFFFF : qh ? 0xFF505A68 : 0xFF252C38);
            g.fill(qx + 1, qrY + 11, qx + 27, qrY + 21, 0xFF000000 | q[i].color());
            g.drawCenteredString(font, Component.translatable(q[i].translationKey()), qx + 14, qrY + 12, 0xFFFFFF);
        }
        int sy = qrY + 30;
        g.fill(px + 4, sy, px + pw - 4, sy + 14, 0xFF252C38);
        // プレースホルダー＋点滅カーソル（ネイティブEditBoxは使わず自前実装）
        String placeholder = Component.translatable("screen.mc_box.catalog.edit.search").getString();
        // Alternates every 500 ms between drawing and hiding the cursor.
        boolean blinkOn = (System.currentTimeMillis() / 500) % 2 == 0;
        if (!searchQuery.isEmpty()) {
            g.drawString(font, searchQuery, px + 8, sy + 3, 0xFFFFFF);
            if (blinkOn) {
                int cursorX = px + 8 + font.width(searchQuery);
                // The cursor is hidden once the text reaches the panel's right edge, since the
                // query isn't scrolled.
                if (cursorX < px + pw - 8) g.fill(cursorX, sy + 3, cursorX + 1, sy + 13, 0xFFAAAAAA);
            }
        } else {
            g.drawString(font, placeholder, px + 8, sy + 3, 0x666666);
            if (blinkOn) g.fill(px + 8, sy + 3, px + 8 + 6, sy + 13, 0x33666666);
        }
        // Rows are 18px tall; (ph - 78) / 18 fit, so a 400px panel shows 17 rows.
        int iy = sy + 18, ih = 18, vis = Math.max(1, (ph - 78) / ih);
        int ms = Math.max(0, searchResults.size() - vis);
        // Keeps the scroll in range when the result list shrinks after the query changes.
        searchScroll = Math.min(searchScroll, ms);
        if (searchResults.isEmpty())
            center(g, Component.translatable("screen.mc_box.catalog.edit.search"), width / 2, iy + 10, 0x666666);
        g.enableScissor(px + 2, iy, px + pw - 2, py + ph - 4);
        for (int i = 0; i < vis && i + searchScroll < searchResults.size(); i++) {
            int idx = i + searchScroll, ry = iy + i * ih;
            Item item = searchResults.get(idx);
            boolean hovered = mx >= px + 4 && mx < px + pw - 4 && my >= ry && my < ry + ih;
            if (hovered) g.fill(px + 4, ry, px + pw - 4, ry + ih, 0xFF3A4050);
            g.pose().pushPose(); g.pose().translate(px + 8, ry + 1, 0); g.pose().scale(0.8f, 0.8f, 1);
            g.renderItem(new ItemStack(item), 0, 0); g.pose().popPose();
            g.drawString(font, new ItemStack(item).getHoverName().getString(), px + 26, ry + 4, 0xFFFFFF);
            var itemId = BuiltInRegistries.ITEM.getKey(item);
            // Each row shows the quality the item would get when picked: its session override if
            // it has one, otherwise the current addQuality.
            var dq = itemId != null && editOverrides.containsKey(itemId) ? editOverrides.get(itemId) : addQuality;
            g.drawCenteredString(font, Component.translatable(dq.translationKey()), px + pw - 40, ry + 4, 0xFF000000 | dq.color());
        }
        g.disableScissor();
    }

    // ===== カスタムアイテム一覧 =====

    private List<ResourceLocation> getCustomIds() {
        // Lists the custom items for this case type, computed from server pool overrides as
        // changed by this session.
        List<ResourceLocation> result = new ArrayList<>();
        // サーバー上書き → 追加 → リセットの順でシミュレート
        var allPools = new LinkedHashMap<>(ClientCatalogState.poolOverrides());
        // Session-added items join with this screen's pool unless already present; a server pool
        // for that id is kept.
        for (var id : addedItems) {
            if (!resetIds.contains(id) && !allPools.containsKey(id)) {
                // サーバーになければ即座に追加済み扱い
                allPools.put(id, caseType.pool());
            }
        }
        // Resets are applied last, so a reset removes an item even when it was both added and
        // already on the server.
        for (var id : resetIds) allPools.remove(id);
        // フィルタ: 現在のセレクターに該当するプールのアイテムのみ
        PoolType pool = caseType.pool();
        // PoolType has exactly these four constants, since an enum switch expression without
        // default must cover them all.
        for (var e : allPools.entrySet()) {
            PoolType p = e.getValue();
            // An ALL case shows every custom item; WEAPON and EQUIPMENT screens also show items
            // pooled as ALL; a FOOD screen shows only FOOD items.
            boolean match = switch (pool) {
                case ALL -> true;
                case WEAPON -> p == PoolType.ALL || p == PoolType.WEAPON;
                case EQUIPMENT -> p == PoolType.ALL || p == PoolType.EQUIPMENT;
                case FOOD -> p == PoolType.FOOD;
            };
            if (match) result.add(e.getKey());
        }
        return result;
    }

    /**
     * One row of custom cards per page, drawn over a dark panel that hides the grid; every card
     * carries a red cross that clickCustomView treats as a remove button.
     */
    private void renderCustomView(GuiGraphics g, int mx, int my) {
        g.fill(0, HEADER_H, width, height, 0xEE111821);
        var customs = getCustomIds();
        center(g, Component.translatable("screen.mc_box.catalog.custom.count", customs.size()),
                width / 2, HEADER_H + 8, 0xFFFFFF);
        if (customs.isEmpty()) {
            center(g, Component.translatable("screen.mc_box.catalog.custom.empty"), width / 2, height / 2, 0x888888);
            center(g, Component.translatable("screen.mc_box.catalog.custom.back"), width / 2, height - 16, 0x888888);
        } else {
            // A page holds exactly one row, so the page size equals the column count.
            int cols = columns(); int ps = cols; // 1行あたりの列数
            int tw = cols * (CARD_W + CARD_PAD) - CARD_PAD;
            int sx = (width - tw) / 2; int sy = HEADER_H + 24;
            // customPage is kept in range by mouseScrolled and clickCustomView; render doesn't
            // clamp it.
            int from = customPage * ps; int to = Math.min(customs.size(), from + ps);
            for (int i = from; i < to; i++) {
                int l = i - from;
                var id = customs.get(i);
                // Ids no longer found in the registry are skipped, leaving a gap in the row.
                var item = BuiltInRegistries.ITEM.get(id); if (item == null) continue;
                // Quality comes from the session override, then the server override, then GREEN.
                var q = editOverrides.getOrDefault(id, ClientCatalogState.qualityOverrides().getOrDefault(id, Quality.GREEN));
                int x = sx + l * (CARD_W + CARD_PAD), y = sy;
                boolean h = mx >= x && mx < x + CARD_W && my >= y && my < y + CARD_H;
                g.fill(x - 1, y - 1, x + CARD_W + 1, y + CARD_H + 1, h ? 0xFFFFFFFF : 0xFF000000);
                g.fill(x, y, x + CARD_W, y + CARD_H, 0xFF000000 | q.color());
                g.fill(x + 3, y + 3, x + CARD_W - 3, y + CARD_H - 3, 0xFF111721);
                g.fill(x + 3, y + CARD_H - 12, x + CARD_W - 3, y + CARD_H - 3, 0xFF000000 | q.color());
                // The clamp bounds don't bind, so the scale is always 1.8: the icon is 28.8px wide
                // and sits 3.6px in from each side of the 36px card.
                float itemScale = Math.max(1.8f, Math.min(2.8f, 1.4666667f));
                g.pose().pushPose();
                g.pose().translate(x + (float) CARD_W / 2 - 8 * itemScale, y + 12, 0);
                g.pose().scale(itemScale, itemScale, 1);
                g.renderItem(new ItemStack(item), 0, 0);
                g.pose().popPose();
                g.drawCenteredString(font, Component.translatable(q.translationKey()), x + CARD_W / 2, y + CARD_H - 10, 0xFFFFFF);
                g.drawString(font, "✖", x + CARD_W - 10, y + 1, 0xFFFF5555, true);
                if (h) g.renderTooltip(font, new ItemStack(item), mx, my);
            }
            // Pages rounded up; 5 custom items across 4 columns make 2 pages.
            int totalPages = Math.max(1, (customs.size() + ps - 1) / ps);
            center(g, Component.translatable("screen.mc_box.catalog.custom.page", customPage + 1, totalPages),
                    width / 2, height - 36, 0xAAB2C0);
            center(g, Component.translatable("screen.mc_box.catalog.custom.back"), width / 2, height - 16, 0x888888);
        }
    }

    // ===== 率エディタ =====

    private void renderWeightsEditor(GuiGraphics g, int mx, int my) {
        // Panel is at most 340 wide and 200 tall, its top kept between 20 and 80; clickWeights
        // repeats all of these numbers.
        int pw = Math.min(340, width - 40), ph = 200;
        int px = (width - pw) / 2, py = Math.max(20, Math.min(80, height / 2 - ph / 2));
        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFFFFFFF);
        g.fill(px, py, px + pw, py + ph, 0xEE111821);
        center(g, Component.translatable("screen.mc_box.catalog.edit.weights"), width / 2, py + 4, 0xFFFFFF);
        // The total is taken from the same array being drawn, so it updates as the buttons change
        // values.
        int[] w = currentWeights(); var q = Quality.values();
        int total = 0; for (int v : w) total += v;
        for (int i = 0; i < q.length; i++) {
            // Rows step 22px from 20px down; the seventh row (i = 6) ends exactly at py + 172 and
            // an eighth would start past it, so at most 7 qualities are listed.
            int ry = py + 20 + i * 22; if (ry + 20 > py + ph - 28) break;
            g.fill(px + 8, ry + 2, px + 20, ry + 14, 0xFF000000 | q[i].color());
            g.drawString(font, Component.translatable(q[i].translationKey()), px + 24, ry + 3, 0xFFFFFF);
            g.drawString(font, w[i] + "%", px + 80, ry + 3, 0xAAB2C0);
            // btns
            int mx1 = px + 140; g.fill(mx1, ry, mx1 + 16, ry + 16,
                    mx >= mx1 && mx < mx1 + 16 && my >= ry && my < ry + 16 ? 0xFFAA4444 : 0xFF663333);
            // Each row has -1, +1, +5 and +10 buttons at fixed offsets from px + 140; clickWeights
            // checks the same rectangles.
            g.drawCenteredString(font, "-", mx1 + 8, ry + 2, 0xFFFFFF);
            int px1 = mx1 + 20; g.fill(px1, ry, px1 + 16, ry + 16,
                    mx >= px1 && mx < px1 + 16 && my >= ry && my < ry + 16 ? 0xFF44AA44 : 0xFF336633);
            g.drawCenteredString(font, "+", px1 + 8, ry + 2, 0xFFFFFF);
            int px5 = px1 + 20; g.fill(px5, ry, px5 + 20, ry + 16,
                    mx >= px5 && mx < px5 + 20 && my >= ry && my < ry + 16 ? 0xFF44AAAA : 0xFF336666);
            g.drawCenteredString(font, "+5", px5 + 10, ry + 2, 0xFFFFFF);
            int px10 = px5 + 24; g.fill(px10, ry, px10 + 20, ry + 16,
                    mx >= px10 && mx < px10 + 20 && my >= ry && my < ry + 16 ? 0xFF44AAAA : 0xFF336666);
            g.drawCenteredString(font, "+10", px10 + 10, ry + 2, 0xFFFFFF);
        }
        // The total turns green only at exactly 100, the value the OK button and saveEdits
        // require.
        center(g, Component.translatable("screen.mc_box.catalog.edit.weights_total", total + "%"),
                width / 2, py + ph - 26, total == 100 ? 0xFF66DDAA : 0xFFFF5555);
        center(g, Component.translatable("screen.mc_box.catalog.edit.weights_hint"),
                width / 2, py + ph - 14, 0x888888);
        int cw = 60, cx = px + pw - cw - 4, cy = py + ph - 40;
        boolean okH = mx >= cx && mx < cx + cw && my >= cy && my < cy + 14;
        // The OK button looks disabled unless the total is 100; a click there still reaches
        // clickWeights, which then shows the error flash.
        g.fill(cx, cy, cx + cw, cy + 14, total == 100 ? (okH ? 0xFF505A68 : 0xFF3A4050) : 0xFF333333);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.weights_ok"),
                cx + cw / 2, cy + 3, total == 100 ? 0xFFFFFF : 0x666666);
        // The reset button is as wide as its label plus 14px and sits at the panel's left, level
        // with OK.
        int rw = font.width(Component.translatable("screen.mc_box.catalog.edit.weight_reset").getString()) + 14;
        int rx = px + 4; int resetY = py + ph - 40;
        g.fill(rx, resetY, rx + rw, resetY + 14,
                mx >= rx && mx < rx + rw && my >= resetY && my < resetY + 14 ? 0xFFAA4444 : 0xFF663333);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.weight_reset"),
                rx + rw / 2, resetY + 3, 0xFFFFFF);
    }

    // ===== 編集フッタ =====

    private void renderEditFooter(GuiGraphics g, int mx, int my) {
        // Lays out two centered button rows whose widths follow their labels; clickEdit repeats
        // every width and position to test clicks.
        int bh = 14, gap = 6;
        int aw = font.width(Component.translatable("screen.mc_box.catalog.edit.add").getString()) + 14;
        int ww = font.width(Component.translatable("screen.mc_box.catalog.edit.weights").getString()) + 14;
        int sw = font.width(Component.translatable("screen.mc_box.catalog.edit.save").getString()) + 14;
        int rw = font.width(Component.translatable("screen.mc_box.catalog.edit.reset_all").getString()) + 14;
        // The label includes the custom item count, so getCustomIds runs every frame while the
        // footer is drawn.
        var customComp = Component.translatable("screen.mc_box.catalog.custom.label", countCustom());
        int customW = font.width(customComp) + 14;
        // Shows the session percent when one is set, otherwise the base percent from client state.
        int enchantPct = editEnchantOverrides.getOrDefault(caseType, ClientCatalogState.baseEnchantPercent());
        var enchantComp = Component.translatable("screen.mc_box.catalog.edit.enchant_pct", enchantPct);
        int ew = font.width(enchantComp) + 14;
        // 1行目: 追加 / 率エディタ / 保存 / すべてリセット
        int row1W = aw + gap + ww + gap + sw + gap + rw;
        int row1X = (width - row1W) / 2;
        // Row one sits 38px above the bottom and row two 20px; at height 240 that is y 202 and y
        // 220.
        int y1 = height - bh * 2 - gap - 4;
        int x = row1X;
        g.fill(x, y1, x + aw, y1 + bh, mx >= x && mx < x + aw && my >= y1 && my < y1 + bh ? 0xFF5566AA : 0xFF445588);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.add"), x + aw / 2, y1 + 3, 0xFFFFFF);
        x += aw + gap;
        g.fill(x, y1, x + ww, y1 + bh, mx >= x && mx < x + ww && my >= y1 && my < y1 + bh ? 0xFF6666AA : 0xFF444488);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.weights"), x + ww / 2, y1 + 3, 0xFFFFFF);
        x += ww + gap;
        g.fill(x, y1, x + sw, y1 + bh, mx >= x && mx < x + sw && my >= y1 && my < y1 + bh ? 0xFF44AA66 : 0xFF338855);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.save"), x + sw / 2, y1 + 3, 0xFFFFFF);
        x += sw + gap;
        g.fill(x, y1, x + rw, y1 + bh, mx >= x && mx < x + rw && my >= y1 && my < y1 + bh ? 0xFFAA4444 : 0xFF883333);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.reset_all"), x + rw / 2, y1 + 3, 0xFFFFFF);
        // 2行目: カスタム一覧 / エンチャント率エディタ
        int row2W = customW + gap + ew;
        int row2X = (width - row2W) / 2;
        int y2 = height - bh - gap;
        x = row2X;
        g.fill(x, y2, x + customW, y2 + bh, mx >= x && mx < x + customW && my >= y2 && my < y2 + bh ? 0xFF66AAAA : 0xFF448888);
        g.drawCenteredString(font, customComp, x + customW / 2, y2 + 3, 0xFFFFFF);
        x += customW + gap;
        g.fill(x, y2, x + ew, y2 + bh, mx >= x && mx < x + ew && my >= y2 && my < y2 + bh ? 0xFFAA66CC : 0xFF8844AA);
        g.drawCenteredString(font, enchantComp, x + ew / 2, y2 + 3, 0xFFFFFF);
        // The entry count sits 10px above the first button row in edit mode, in place of the plain
        // footer line.
        center(g, Component.translatable("screen.mc_box.catalog.page", entries.size()),
                width / 2, y1 - 10, 0x888888);
    }

    /**
     * Rebuilds the whole custom list just to count it; called for the footer label in both render
     * and clickEdit.
     */
    private int countCustom() { return getCustomIds().size(); }

    /**
     * Shared helper for centered text with the screen's font.
     */
    private void center(GuiGraphics g, Component t, int cx, int y, int c) {
        g.drawCenteredString(font, t, cx, y, c);
    }

    // ===== 変更破棄確認ダイアログ =====

    private void renderConfirmExit(GuiGraphics g, int mx, int my) {
        // Modal at z 500 with a dimming fill over the whole screen; three 70px buttons are
        // centered in a 300 by 80 panel.
        g.pose().pushPose();
        g.pose().translate(0, 0, 500);
        g.fill(-width, -height, width * 2, height * 2, 0xAA000000);
        int pw = 300, ph = 80;
        int px = width / 2 - pw / 2, py = height / 2 - ph / 2;
        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFFFFFFF);
        g.fill(px, py, px + pw, py + ph, 0xFF111821);
        center(g, Component.translatable("screen.mc_box.catalog.confirm_exit.title"), width / 2, py + 10, 0xFFFFFF);
        center(g, Component.translatable("screen.mc_box.catalog.confirm_exit.message"), width / 2, py + 28, 0xAAB2C0);
        int bw = 70, bh = 18, gap = 12;
        int totalW = bw * 3 + gap * 2;
        int startX = px + (pw - totalW) / 2;
        int btnY = py + ph - bh - 8;
        // 保存して終了
        int saveX = startX;
        g.fill(saveX, btnY, saveX + bw, btnY + bh,
                mx >= saveX && mx < saveX + bw && my >= btnY && my < btnY + bh ? 0xFF44AA66 : 0xFF338855);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.confirm_exit.save"), saveX + bw / 2, btnY + 5, 0xFFFFFF);
        // 保存せず終了
        int discardX = saveX + bw + gap;
        g.fill(discardX, btnY, discardX + bw, btnY + bh,
                mx >= discardX && mx < discardX + bw && my >= btnY && my < btnY + bh ? 0xFFAA4444 : 0xFF883333);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.confirm_exit.discard"), discardX + bw / 2, btnY + 5, 0xFFFFFF);
        // キャンセル
        int cancelX = discardX + bw + gap;
        g.fill(cancelX, btnY, cancelX + bw, btnY + bh,
                mx >= cancelX && mx < cancelX + bw && my >= btnY && my < btnY + bh ? 0xFF505A68 : 0xFF3A4050);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.confirm_exit.cancel"), cancelX + bw / 2, btnY + 5, 0xFFFFFF);
        g.pose().popPose();
    }

    /**
     * Any click closes the dialog and is consumed, so nothing under it reacts; only the two action
     * buttons do more.
     */
    private boolean clickConfirmExit(double mx, double my) {
        int pw = 300, ph = 80;
        int px = width / 2 - pw / 2, py = height / 2 - ph / 2;
        // Click bounds here include the far edges, so a click exactly on px + pw still counts as
        // inside.
        if (mx < px || mx > px + pw || my < py || my > py + ph) { confirmExitOpen = false; return true; }
        int bw = 70, bh = 18, gap = 12;
        int totalW = bw * 3 + gap * 2;
        int startX = px + (pw - totalW) / 2;
        int btnY = py + ph - bh - 8;
        // 保存して終了
        int saveX = startX;
        if (mx >= saveX && mx < saveX + bw && my >= btnY && my < btnY + bh) {
            // The dialog closes before saveEdits; if the weight total isn't 100, saveEdits stops
            // early and the screen stays in edit mode with the error shown.
            confirmExitOpen = false; saveEdits(); return true;
        }
        // 保存せず終了
        int discardX = saveX + bw + gap;
        if (mx >= discardX && mx < discardX + bw && my >= btnY && my < btnY + bh) {
            // Discards every staged change and leaves edit mode, without sending anything.
            confirmExitOpen = false; clearEditSession(); return true;
        }
        // キャンセル
        int cancelX = discardX + bw + gap;
        if (mx >= cancelX && mx < cancelX + bw && my >= btnY && my < btnY + bh) {
            confirmExitOpen = false; return true;
        }
        confirmExitOpen = false; return true;
    }

    // ===== 全リセット確認ダイアログ =====

    private void renderConfirmReset(GuiGraphics g, int mx, int my) {
        // Same panel as the exit dialog but with two buttons and a 16px gap; clickConfirmReset
        // uses the same numbers.
        g.pose().pushPose();
        g.pose().translate(0, 0, 500);
        g.fill(-width, -height, width * 2, height * 2, 0xAA000000);
        int pw = 300, ph = 80;
        int px = width / 2 - pw / 2, py = height / 2 - ph / 2;
        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFFFFFFF);
        g.fill(px, py, px + pw, py + ph, 0xFF111821);
        center(g, Component.translatable("screen.mc_box.catalog.confirm_reset.title"), width / 2, py + 10, 0xFFFFFF);
        center(g, Component.translatable("screen.mc_box.catalog.confirm_reset.message"), width / 2, py + 28, 0xAAB2C0);
        int bw = 70, bh = 18, gap = 16;
        int totalW = bw * 2 + gap;
        int startX = px + (pw - totalW) / 2;
        int btnY = py + ph - bh - 8;
        // OK
        int confirmX = startX;
        g.fill(confirmX, btnY, confirmX + bw, btnY + bh,
                mx >= confirmX && mx < confirmX + bw && my >= btnY && my < btnY + bh ? 0xFFAA4444 : 0xFF883333);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.confirm_reset.confirm"), confirmX + bw / 2, btnY + 5, 0xFFFFFF);
        // キャンセル
        int cancelX = confirmX + bw + gap;
        g.fill(cancelX, btnY, cancelX + bw, btnY + bh,
                mx >= cancelX && mx < cancelX + bw && my >= btnY && my < btnY + bh ? 0xFF505A68 : 0xFF3A4050);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.confirm_exit.cancel"), cancelX + bw / 2, btnY + 5, 0xFFFFFF);
        g.pose().popPose();
    }

    /**
     * Like clickConfirmExit: every click closes the dialog, and only the confirm button triggers
     * resetAllEdits.
     */
    private boolean clickConfirmReset(double mx, double my) {
        int pw = 300, ph = 80;
        int px = width / 2 - pw / 2, py = height / 2 - ph / 2;
        if (mx < px || mx > px + pw || my < py || my > py + ph) { confirmResetOpen = false; return true; }
        int bw = 70, bh = 18, gap = 16;
        int totalW = bw * 2 + gap;
        int startX = px + (pw - totalW) / 2;
        int btnY = py + ph - bh - 8;
        int confirmX = startX;
        if (mx >= confirmX && mx < confirmX + bw && my >= btnY && my < btnY + bh) {
            confirmResetOpen = false; resetAllEdits(); return true;
        }
        int cancelX = confirmX + bw + gap;
        if (mx >= cancelX && mx < cancelX + bw && my >= btnY && my < btnY + bh) {
            confirmResetOpen = false; return true;
        }
        confirmResetOpen = false; return true;
    }

    /**
     * Modal enchant editor: four step buttons, then a reset and a confirm button stacked in the
     * center column.
     */
    private void renderEnchantEditor(GuiGraphics g, int mx, int my) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 500);
        g.fill(-width, -height, width * 2, height * 2, 0xAA000000);
        int pw = 260, ph = 110;
        int px = width / 2 - pw / 2, py = height / 2 - ph / 2;
        g.fill(px - 2, py - 2, px + pw + 2, py + ph + 2, 0xFFFFFFFF);
        g.fill(px, py, px + pw, py + ph, 0xFF111821);
        // Shows the session value if set, otherwise the base percent; the step buttons in
        // clickEnchantEditor start from this same value.
        int currentPct = editEnchantOverrides.getOrDefault(caseType, ClientCatalogState.baseEnchantPercent());
        center(g, Component.translatable("screen.mc_box.catalog.edit.enchant_title"), width / 2, py + 8, 0xFFFFFF);
        center(g, Component.translatable("screen.mc_box.catalog.edit.enchant_current", currentPct), width / 2, py + 24, 0xAAB2C0);
        // -10, -1, +1, +10 ボタン
        int bw = 24, bh = 18;
        int mx1 = px + pw / 2 - bw * 2 - 12, my1 = py + 40;
        g.fill(mx1, my1, mx1 + bw, my1 + bh, mx >= mx1 && mx < mx1 + bw && my >= my1 && my < my1 + bh ? 0xFF505A68 : 0xFF3A4050);
        g.drawCenteredString(font, "-10", mx1 + bw / 2, my1 + 5, 0xFFFFFF);
        int mx2 = mx1 + bw + 4;
        g.fill(mx2, my1, mx2 + bw, my1 + bh, mx >= mx2 && mx < mx2 + bw && my >= my1 && my < my1 + bh ? 0xFF505A68 : 0xFF3A4050);
        g.drawCenteredString(font, "-1", mx2 + bw / 2, my1 + 5, 0xFFFFFF);
        int mx3 = mx2 + bw + 4;
        g.fill(mx3, my1, mx3 + bw, my1 + bh, mx >= mx3 && mx < mx3 + bw && my >= my1 && my < my1 + bh ? 0xFF505A68 : 0xFF3A4050);
        g.drawCenteredString(font, "+1", mx3 + bw / 2, my1 + 5, 0xFFFFFF);
        int mx4 = mx3 + bw + 4;
        g.fill(mx4, my1, mx4 + bw, my1 + bh, mx >= mx4 && mx < mx4 + bw && my >= my1 && my < my1 + bh ? 0xFF505A68 : 0xFF3A4050);
        g.drawCenteredString(font, "+10", mx4 + bw / 2, my1 + 5, 0xFFFFFF);
        // リセットボタン
        int row2Y = my1 + bh + 8;
        int cx = px + pw / 2 - 30;
        g.fill(cx, row2Y, cx + 60, row2Y + 14, mx >= cx && mx < cx + 60 && my >= row2Y && my < row2Y + 14 ? 0xFF505A68 : 0xFF3A4050);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.enchant_reset"), cx + 30, row2Y + 3, 0xFFFFFF);
        // 確定ボタン
        int row3Y = row2Y + 14 + 6;
        g.fill(cx, row3Y, cx + 60, row3Y + 14, mx >= cx && mx < cx + 60 && my >= row3Y && my < row3Y + 14 ? 0xFF44AA66 : 0xFF338855);
        g.drawCenteredString(font, Component.translatable("screen.mc_box.catalog.edit.weights_ok"), cx + 30, row3Y + 3, 0xFFFFFF);
        g.pose().popPose();
    }

    /**
     * Steps the session enchant percent for this case type and consumes every click; a click
     * outside the panel or on the confirm button closes it, and all changes stay staged until
     * saved.
     */
    private boolean clickEnchantEditor(double mx, double my) {
        int pw = 260, ph = 110, px = width / 2 - pw / 2, py = height / 2 - ph / 2;
        if (mx < px || mx > px + pw || my < py || my > py + ph) { enchantEditorOpen = false; return true; }
        int currentPct = editEnchantOverrides.getOrDefault(caseType, ClientCatalogState.baseEnchantPercent());
        int bw = 24, bh = 18, mx1 = px + pw / 2 - bw * 2 - 12, my1 = py + 40;
        if (mx >= mx1 && mx < mx1 + bw && my >= my1 && my < my1 + bh) {
            // Each step is clamped to 0 through 100: 95 plus 10 gives 100 and 4 minus 10 gives 0.
            editEnchantOverrides.put(caseType, Math.max(0, Math.min(100, currentPct - 10))); return true;
        }
        int mx2 = mx1 + bw + 4;
        if (mx >= mx2 && mx < mx2 + bw && my >= my1 && my < my1 + bh) {
            editEnchantOverrides.put(caseType, Math.max(0, Math.min(100, currentPct - 1))); return true;
        }
        int mx3 = mx2 + bw + 4;
        if (mx >= mx3 && mx < mx3 + bw && my >= my1 && my < my1 + bh) {
            editEnchantOverrides.put(caseType, Math.max(0, Math.min(100, currentPct + 1))); return true;
        }
        int mx4 = mx3 + bw + 4;
        if (mx >= mx4 && mx < mx4 + bw && my >= my1 && my < my1 + bh) {
            editEnchantOverrides.put(caseType, Math.max(0, Math.min(100, currentPct + 10))); return true;
        }
        int cx = px + pw / 2 - 30;
        int row2Y = my1 + bh + 8;
        if (mx >= cx && mx < cx + 60 && my >= row2Y && my < row2Y + 14) {
            // Removing the key makes the editor and footer fall back to the base percent;
            // saveEdits then sends no entry for this case type.
            editEnchantOverrides.remove(caseType); return true;
        }
        int row3Y = row2Y + 14 + 6;
        if (mx >= cx && mx < cx + 60 && my >= row3Y && my < row3Y + 14) {
            enchantEditorOpen = false; return true;
        }
        enchantEditorOpen = false; return true;
    }

    // ===== クリック =====

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Open dialogs and popups take the click first, in this order; each of their handlers
        // returns true, so nothing underneath reacts.
        if (confirmExitOpen) return clickConfirmExit(mx, my);
        if (confirmResetOpen) return clickConfirmReset(mx, my);
        if (enchantEditorOpen) return clickEnchantEditor(mx, my);
        if (qualitySelectorOpen) return clickQualitySelector(mx, my);
        if (customViewOpen) return clickCustomView(mx, my);
        // 編集ボタン
        if (isCreative()) {
            int bw = font.width(Component.translatable("screen.mc_box.catalog.edit.toggle")) + 12;
            int bx = width - bw - 8; if (mx >= bx && mx < bx + bw && my >= 6 && my < 20) {
                // Leaving edit mode with staged changes asks first; the rest of this block runs
                // only with none.
                if (editMode && hasUnsavedChanges()) { confirmExitOpen = true; return true; }
                // Toggling closes every popup. weightEdits isn't touched here; leaving needs
                // hasUnsavedChanges false, which already means it is empty.
                editMode = !editMode; addMenuOpen = weightsEditorOpen = qualitySelectorOpen = customViewOpen = false;
                // Exit without saving: clear everything
                editOverrides.clear(); resetIds.clear(); addedItems.clear();
                // Enchant overrides also reset on Exit (requires explicit save to persist)
                if (editMode) {
                    // Snapshots the server enchant overrides on entry so hasUnsavedChanges can
                    // compare against them.
                    initialEnchantOverrides = Map.copyOf(ClientCatalogState.enchantOverrides());
                    editEnchantOverrides = new EnumMap<>(CaseType.class);
                    editEnchantOverrides.putAll(initialEnchantOverrides);
                } else {
                    editEnchantOverrides.clear();
                    initialEnchantOverrides = Map.of();
                }
                return true;
            }
        }
        // The weights editor and add menu take clicks only in edit mode, matching the conditions
        // render uses to draw them.
        if (editMode && weightsEditorOpen) return clickWeights(mx, my);
        if (editMode && addMenuOpen) return clickAdd(mx, my);
        if (editMode) return clickEdit(mx, my, btn);
        return super.mouseClicked(mx, my, btn);
    }

    /**
     * Handles edit-mode clicks on the grid and then on the footer buttons, using the same geometry
     * as renderGrid and renderEditFooter.
     */
    private boolean clickEdit(double mx, double my, int btn) {
        // グリッドカード判定（動的列数）
        int cols = columns();
        // Must match renderGrid's row count and top (52px), otherwise clicks would land on the
        // wrong cards.
        int availableH = height - HEADER_H - 10 - (editMode ? 84 : 54);
        int visRows = Math.max(1, availableH / (CARD_H + CARD_PAD));
        int from = scrollOffset * cols;
        int to = Math.min(entries.size(), from + cols * visRows);
        int tw = cols * (CARD_W + CARD_PAD) - CARD_PAD;
        int sx = (width - tw) / 2; int sy = HEADER_H + 10;
        for (int i = from; i < to; i++) {
            int l = i - from; int x = sx + (l % cols) * (CARD_W + CARD_PAD);
            int y = sy + (l / cols) * (CARD_H + CARD_PAD);
            if (mx >= x && mx < x + CARD_W && my >= y && my < y + CARD_H) {
                CatalogEntry e = entries.get(i); var id = BuiltInRegistries.ITEM.getKey(e.item());
                // A card whose item has no registry id consumes the click without doing anything.
                if (id == null) return true;
                if (btn == 0) { // 左クリック → 品質セレクター
                    // The selector opens with the quality the card currently shows, worked out by
                    // getCurrentQ.
                    qualitySelectorTarget = id; qualitySelectorCurrent = getCurrentQ(e, id);
                    qualitySelectorOpen = true; return true;
                } else if (btn == 1) { // 右クリック → リセット
                    // Drops the session override and marks the id reset; the entries list is not
                    // rebuilt here, and renderCard reads resetIds directly.
                    editOverrides.remove(id); resetIds.add(id); return true;
                }
                return true;
            }
        }
        // フッタ
        int bh = 14, gap = 6;
        // Widths repeat renderEditFooter's; if a label changes, both must measure the same text.
        int aw = font.width(Component.translatable("screen.mc_box.catalog.edit.add").getString()) + 14;
        int ww = font.width(Component.translatable("screen.mc_box.catalog.edit.weights").getString()) + 14;
        int sw = font.width(Component.translatable("screen.mc_box.catalog.edit.save").getString()) + 14;
        int rw = font.width(Component.translatable("screen.mc_box.catalog.edit.reset_all").getString()) + 14;
        int customW = font.width(Component.translatable("screen.mc_box.catalog.custom.label", countCustom())) + 14;
        int enchantPct = editEnchantOverrides.getOrDefault(caseType, ClientCatalogState.baseEnchantPercent());
        int ew = font.width(Component.translatable("screen.mc_box.catalog.edit.enchant_pct", enchantPct).getString()) + 14;
        // 1行目: 追加 / 率エディタ / 保存 / すべてリセット
        int row1W = aw + gap + ww + gap + sw + gap + rw;
        int row1X = (width - row1W) / 2;
        int y1 = height - bh * 2 - gap - 4;
        int x = row1X;
        // Each opening of the add menu reruns the search so the results match the current query.
        if (mx >= x && mx < x + aw && my >= y1 && my < y1 + bh) { addMenuOpen = true; updateSearch(); return true; }
        x += aw + gap;
        if (mx >= x && mx < x + ww && my >= y1 && my < y1 + bh) { weightsEditorOpen = true; return true; }
        x += ww + gap;
        // Saves at once, without a dialog; saveEdits checks the weight total first.
        if (mx >= x && mx < x + sw && my >= y1 && my < y1 + bh) { saveEdits(); return true; }
        x += sw + gap;
        if (mx >= x && mx < x + rw && my >= y1 && my < y1 + bh) { confirmResetOpen = true; return true; }
        // 2行目: カスタム一覧 / エンチャント率エディタ
        int row2W = customW + gap + ew;
        int row2X = (width - row2W) / 2;
        int y2 = height - bh - gap;
        x = row2X;
        // Opening the custom view always starts at its first page.
        if (mx >= x && mx < x + customW && my >= y2 && my < y2 + bh) { customViewOpen = true; customPage = 0; return true; }
        x += customW + gap;
        if (mx >= x && mx < x + ew && my >= y2 && my < y2 + bh) { enchantEditorOpen = true; return true; }
        return super.mouseClicked(mx, my, 0);
    }

    /**
     * Applies the chosen quality to the target card; a click anywhere, on a button or not, closes
     * the selector.
     */
    private boolean clickQualitySelector(double mx, double my) {
        int pw = 220, ph = 56, px = width / 2 - pw / 2, py = 50;
        if (mx < px || mx > px + pw || my < py || my > py + ph) { qualitySelectorOpen = false; return true; }
        var q = Quality.values(); int bw = 32;
        int totalW = q.length * bw;
        int startX = px + (pw - totalW) / 2;
        for (int i = 0; i < q.length; i++) {
            int bx = startX + i * bw;
            if (mx >= bx && mx < bx + bw - 2 && my >= py + 20 && my < py + 42) {
                // Picking a quality also clears a pending reset, so the new override is the one
                // saved.
                editOverrides.put(qualitySelectorTarget, q[i]); resetIds.remove(qualitySelectorTarget);
                qualitySelectorOpen = false; return true;
            }
        }
        qualitySelectorOpen = false; return true;
    }

    /**
     * Consumes every click; a click on no card closes the view, and a click on a card's top-right
     * corner removes that item.
     */
    private boolean clickCustomView(double mx, double my) {
        var customs = getCustomIds();
        // With nothing to list, any click closes the view.
        if (customs.isEmpty()) { customViewOpen = false; customPage = 0; return true; }
        int cols = columns(); int ps = cols; int tw = cols * (CARD_W + CARD_PAD) - CARD_PAD;
        int sx = (width - tw) / 2; int sy = HEADER_H + 24;
        int from = customPage * ps; int to = Math.min(customs.size(), from + ps);
        for (int i = from; i < to; i++) {
            int l = i - from; int x = sx + l * (CARD_W + CARD_PAD); int y = sy;
            if (mx >= x && mx < x + CARD_W && my >= y && my < y + CARD_H) {
                var id = customs.get(i);
                // ✖ボタン (カード右上)
                if (mx >= x + CARD_W - 10 && my >= y && my < y + 12) {
                    // Removal marks the id reset and drops its session override and added state,
                    // then rebuilds so the grid loses any card added this session.
                    resetIds.add(id); editOverrides.remove(id); addedItems.remove(id);
                    rebuildEntries();
                    // The view closes once its last item is removed; otherwise the page is kept
                    // in range when the last page empties.
                    if (getCustomIds().isEmpty()) { customViewOpen = false; customPage = 0; }
                    else customPage = Math.min(customPage, (getCustomIds().size() - 1) / ps);
                    // For example, with 4 columns, removing the fifth of five items leaves 4, and
                    // (4 - 1) / 4 moves the view back to page 0.
                    return true;
                }
                return true;
            }
        }
        customViewOpen = false; customPage = 0; return true;
    }

    /**
     * Sets addQuality from the quality row or adds a result row's item; any click inside the panel
     * is consumed, and one outside closes it.
     */
    private boolean clickAdd(double mx, double my) {
        int pw = Math.min(320, width - 40), ph = Math.min(height - 40, 400);
        int px = (width - pw) / 2, py = Math.max(20, (height - ph) / 2);
        if (mx < px || mx > px + pw || my < py || my > py + ph) { addMenuOpen = false; return true; }
        int qrY = py + 26; var q = Quality.values(); int tw = q.length * 30;
        int qsx = (width - tw) / 2;
        for (int i = 0; i < q.length; i++) {
            int qx = qsx + i * 30;
            if (mx >= qx && mx < qx + 28 && my >= qrY + 10 && my < qrY + 22) { addQuality = q[i]; return true; }
        }
        // The result rows use the same offsets and visible count as renderAddMenu, so a click maps
        // to searchResults[i + searchScroll].
        int sy = qrY + 30, iy = sy + 18, ih = 18, vis = Math.max(1, (ph - 78) / ih);
        for (int i = 0; i < vis && i + searchScroll < searchResults.size(); i++) {
            int ry = iy + i * ih;
            if (mx >= px + 4 && mx < px + pw - 4 && my >= ry && my < ry + ih) {
                var item = searchResults.get(i + searchScroll);
                var id = BuiltInRegistries.ITEM.getKey(item);
                if (id != null) {
                    // The item gets addQuality as its override, joins addedItems and loses any
                    // pending reset, so rebuildEntries shows it and saveEdits sends it.
                    editOverrides.put(id, addQuality);
                    addedItems.add(id);
                    resetIds.remove(id);
                }
                // The menu closes after one pick; picking another item means opening it again.
                addMenuOpen = false; rebuildEntries(); return true;
            }
        }
        return true;
    }

    /**
     * Adjusts the session percentages; the weights come from weightEdits, so the editor and the
     * bar show them at once.
     */
    private boolean clickWeights(double mx, double my) {
        int pw = Math.min(340, width - 40), ph = 200;
        int px = (width - pw) / 2, py = Math.max(20, Math.min(80, height / 2 - ph / 2));
        if (mx < px || mx > px + pw || my < py || my > py + ph) { weightsEditorOpen = false; return true; }
        // The first click inside the panel, on a button or not, stores a copy of the shown
        // percentages; from then on the case type counts as having an unsaved change.
        int[] w = weightEdits.computeIfAbsent(caseType, t -> currentWeights().clone());
        var q = Quality.values();
        for (int i = 0; i < q.length; i++) {
            // Same 7-row limit and button positions as renderWeightsEditor.
            int ry = py + 20 + i * 22; if (ry + 20 > py + ph - 28) break;
            int mx1 = px + 140; if (mx >= mx1 && mx < mx1 + 16 && my >= ry && my < ry + 16) { adjustWeight(w, i, -1); return true; }
            int px1 = mx1 + 20; if (mx >= px1 && mx < px1 + 16 && my >= ry && my < ry + 16) { adjustWeight(w, i, 1); return true; }
            int px5 = px1 + 20; if (mx >= px5 && mx < px5 + 20 && my >= ry && my < ry + 16) { adjustWeight(w, i, 5); return true; }
            int px10 = px5 + 24; if (mx >= px10 && mx < px10 + 20 && my >= ry && my < ry + 16) { adjustWeight(w, i, 10); return true; }
        }
        int cw = 60, cx = px + pw - cw - 4, cy = py + ph - 40;
        int total = 0; for (int v : w) total += v;
        if (mx >= cx && mx < cx + cw && my >= cy && my < cy + 14) {
            // OK closes only when the percentages total 100; any other total leaves the editor
            // open and starts the 2000 ms error message.
            if (total == 100) weightsEditorOpen = false;
            else { errorFlash = true; errorFlashTime = System.currentTimeMillis(); }
            return true;
        }
        // リセットボタン
        int rw = font.width(Component.translatable("screen.mc_box.catalog.edit.weight_reset").getString()) + 14;
        int rx = px + 4; int resetY = py + ph - 40;
        // Dropping the session entry brings back the server weights, converted to percent by
        // currentWeights.
        if (mx >= rx && mx < rx + rw && my >= resetY && my < resetY + 14) { weightEdits.remove(caseType); return true; }
        return true;
    }

    /**
     * Changes w in place through WeightMath.adjustPercent; since w is the array stored in
     * weightEdits, the edit persists.
     */
    private static void adjustWeight(int[] w, int idx, int delta) {
        WeightMath.adjustPercent(w, idx, delta);
    }

    /**
     * Quality the card shows now: a reset id shows the entry's own value, otherwise the session
     * override, then the server override, then the entry.
     */
    private Quality getCurrentQ(CatalogEntry e, ResourceLocation id) {
        if (resetIds.contains(id)) return e.quality();
        var ov = editOverrides.get(id); if (ov != null) return ov;
        var eq = ClientCatalogState.qualityOverrides().get(id); return eq != null ? eq : e.quality();
    }

    /**
     * Lists registry items whose lowercased display name contains the lowercased query (every item
     * when it is empty), drops items whose stack is empty, sorts by name, and keeps the first 200.
     */
    private void updateSearch() {
        String q = searchQuery.toLowerCase();
        searchResults = BuiltInRegistries.ITEM.stream()
                .filter(item -> q.isEmpty() || itemName(item).contains(q))
                .filter(item -> !new ItemStack(item).isEmpty())
                .sorted(Comparator.comparing(CatalogScreen::itemName))
                .limit(200).toList();
        searchScroll = 0;
    }
    /**
     * A new stack is built for every call, and sorting calls it once per comparison.
     */
    private static String itemName(Item i) { return new ItemStack(i).getHoverName().getString().toLowerCase(); }

    // ===== 保存 =====

    private void saveEdits() {
        // バリデーション：編集中の重みの合計が100か
        var w = weightEdits.get(caseType);
        // Only this screen's case type can have a weight edit. A failed check returns before
        // anything is sent or cleared, so every staged change stays.
        if (w != null) { int s = 0; for (int v : w) s += v; if (s != 100) { errorFlash = true; errorFlashTime = System.currentTimeMillis(); return; } }
        // 全アイテムの品質編集 → サーバーに送信
        Map<ResourceLocation, Quality> m = new LinkedHashMap<>(ClientCatalogState.qualityOverrides());
        // Resets are removed before putAll, so session overrides, applied last, win over server
        // values for the same id.
        for (var id : resetIds) m.remove(id); m.putAll(editOverrides);
        // Pool overrides start from the server map, lose reset ids, and gain this session's added
        // items with this screen's pool.
        Map<ResourceLocation, PoolType> po = new LinkedHashMap<>(ClientCatalogState.poolOverrides());
        for (var id : resetIds) po.remove(id);
        // 追加アイテムをプールオーバーライドに反映
        for (var id : addedItems) {
            if (!resetIds.contains(id)) po.put(id, caseType.pool());
        }
        // Weights for every case type are sent: server values copied, then any session edit
        // replaced by its percent times 100.
        Map<CaseType, int[]> wm = new EnumMap<>(CaseType.class);
        ClientCatalogState.weightOverrides().forEach((type, values) -> wm.put(type, values.clone()));
        if (!weightEdits.isEmpty()) {
            for (var e : weightEdits.entrySet()) {
                wm.put(e.getKey(), percentToBasis(e.getValue()));
            }
        }
        // Qualities and pools go over the wire as enum ordinals, and case types as their id
        // strings.
        Map<ResourceLocation, Integer> pi = new HashMap<>();
        for (var e : m.entrySet()) pi.put(e.getKey(), e.getValue().ordinal());
        Map<ResourceLocation, Integer> poi = new HashMap<>();
        for (var e : po.entrySet()) poi.put(e.getKey(), e.getValue().ordinal());
        Map<String, int[]> pw = new HashMap<>();
        for (var e : wm.entrySet()) pw.put(e.getKey().id(), e.getValue().clone());
        Map<String, Integer> pe = new HashMap<>();
        // Enchant overrides hold the server values copied on entering edit mode plus this
        // session's changes; a key removed by the enchant reset isn't sent.
        for (var e : editEnchantOverrides.entrySet()) pe.put(e.getKey().id(), e.getValue());
        // Sends the full set of overrides, server and session merged, so one payload describes the
        // whole catalog state.
        PacketDistributor.sendToServer(new CatalogEditPayload(pi, poi, pw, pe));
        // The session ends at once; rebuildEntries reads ClientCatalogState, which holds whatever
        // the client has received so far.
        clearEditSession(); rebuildEntries();
    }

    /**
     * Sends the same message shape as saveEdits with all four maps empty, then ends the session
     * without asking again; the dialog has already asked.
     */
    private void resetAllEdits() {
        PacketDistributor.sendToServer(new CatalogEditPayload(Map.of(), Map.of(), Map.of(), Map.of()));
        clearEditSession();
        rebuildEntries();
    }

    /**
     * Drops every staged change, leaves edit mode and closes every popup and dialog; save,
     * discard, reset and Escape all end here.
     */
    private void clearEditSession() {
        editOverrides.clear(); resetIds.clear(); addedItems.clear(); weightEdits.clear();
        editEnchantOverrides.clear(); initialEnchantOverrides = Map.of();
        editMode = false;
        qualitySelectorOpen = enchantEditorOpen = weightsEditorOpen = addMenuOpen = customViewOpen = false;
        confirmExitOpen = false; confirmResetOpen = false;
    }

    /**
     * Package-private hook that rebuilds the cards from the current client catalog state without
     * touching the staged edits.
     */
    void refreshFromServer() { rebuildEntries(); }

    // ===== スクロール =====

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // In the custom view, scrolling down moves one page forward and up one page back, clamped
        // to the existing pages.
        if (customViewOpen) {
            int cols = columns();
            var customs = getCustomIds();
            int totalPages = Math.max(1, (customs.size() + cols - 1) / cols);
            if (sy < 0) customPage++;
            if (sy > 0) customPage = Math.max(0, customPage - 1);
            customPage = Math.min(customPage, totalPages - 1);
            return true;
        }
        // The search list moves by the scroll amount cast to int, so a fractional step such as 0.5
        // doesn't move it.
        if (editMode && addMenuOpen) {
            int ph = Math.min(height - 40, 400), ih = 18, vis = Math.max(1, (ph - 78) / ih);
            searchScroll = Math.max(0, Math.min(Math.max(0, searchResults.size() - vis), searchScroll - (int) sy));
            return true;
        }
        // The grid limits here repeat renderGrid, so the scroll stops at the same last row.
        int cols = columns();
        int availableH = height - HEADER_H - 10 - (editMode ? 84 : 54);
        int visRows = Math.max(1, availableH / (CARD_H + CARD_PAD));
        int totalRows = (entries.size() + cols - 1) / cols;
        int maxScroll = Math.max(0, totalRows - visRows);
        // Moves at least one row per scroll event, or more when the wheel reports a larger amount.
        int rows = Math.max(1, (int) Math.abs(sy));
        if (sy < 0) scrollOffset = Math.min(maxScroll, scrollOffset + rows);
        if (sy > 0) scrollOffset = Math.max(0, scrollOffset - rows);
        return true;
    }

    /**
     * Handles Backspace for the search text, Escape layer by layer, and Up and Down for the grid;
     * other keys go to the base screen.
     */
    @Override
    public boolean keyPressed(int kc, int sc, int mod) {
        // With an empty query, Backspace falls through to the checks below.
        if (editMode && addMenuOpen && kc == GLFW.GLFW_KEY_BACKSPACE && !searchQuery.isEmpty()) {
            // Each deleted character reruns the search and moves the result list back to the top.
            searchQuery = searchQuery.substring(0, searchQuery.length() - 1); updateSearch(); return true;
        }
        // Escape closes the innermost open layer first, then leaves edit mode, then returns to the
        // parent.
        if (kc == GLFW.GLFW_KEY_ESCAPE) {
            if (confirmExitOpen) { confirmExitOpen = false; return true; }
            if (confirmResetOpen) { confirmResetOpen = false; return true; }
            if (enchantEditorOpen) { enchantEditorOpen = false; return true; }
            if (qualitySelectorOpen) { qualitySelectorOpen = false; return true; }
            if (customViewOpen) { customViewOpen = false; customPage = 0; return true; }
            if (editMode && weightsEditorOpen) { weightsEditorOpen = false; return true; }
            if (editMode && addMenuOpen) { addMenuOpen = false; return true; }
            if (editMode) { if (hasUnsavedChanges()) { confirmExitOpen = true; return true; } clearEditSession(); return true; }
            // Returns to the container screen this one was opened from.
            minecraft.setScreen(parent); return true;
        }
        // Down uses the same maxScroll as renderGrid.
        if (kc == GLFW.GLFW_KEY_UP) { scrollOffset = Math.max(0, scrollOffset - 1); return true; }
        // Up and Down always move the grid, even when a popup is open.
        if (kc == GLFW.GLFW_KEY_DOWN) {
            int cols = columns();
            int availableH = height - HEADER_H - 10 - (editMode ? 84 : 54);
            int visRows = Math.max(1, availableH / (CARD_H + CARD_PAD));
            int totalRows = (entries.size() + cols - 1) / cols;
            int maxScroll = Math.max(0, totalRows - visRows);
            scrollOffset = Math.min(maxScroll, scrollOffset + 1); return true;
        }
        return super.keyPressed(kc, sc, mod);
    }

    /**
     * Appends printable characters to the search query while the add menu is open; control
     * characters and anything past 40 characters fall through to the base screen.
     */
    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (editMode && addMenuOpen) {
            // chr >= ' ' rejects control characters such as tab and newline.
            if (chr >= ' ' && searchQuery.length() < 40) {
                searchQuery += chr;
                updateSearch();
                return true;
            }
        }
        return super.charTyped(chr, modifiers);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
