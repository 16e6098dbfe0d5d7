/*
 * Client screen that plays a case-opening animation: a horizontal reel of item cards scrolls with
 * a cubic ease-out and stops with the first result under a centre marker, then shows the results
 * as one large card or a paged four-column grid. The constructor copies the payload's stacks and
 * builds the reel once. Each frame, render compares the time since init (or a skip) with the
 * configured duration to choose the reel or the results view. Reel filler is picked by rolling a
 * quality against per-case weights, and every card's colour comes from qualityOf. Key and scroll
 * handlers skip the animation or change resultPage, which renderResults clamps.
 */
package com.selbezo.client;

import com.selbezo.CaseType;
import com.selbezo.SelbeZoClientConfig;
import com.selbezo.ModSounds;
import com.selbezo.PoolType;
import com.selbezo.Quality;
import com.selbezo.catalog.CatalogEntry;
import com.selbezo.catalog.FoodQualityScorer;
import com.selbezo.catalog.LootCatalog;
import com.selbezo.catalog.QualityScorer;
import com.selbezo.network.OpenResultsPayload;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.lwjgl.glfw.GLFW;

public final class OpeningScreen extends Screen
{
    private static final int REEL_SIZE = 64;
    /**
     * The viewport width is divided by this to get the card width, so about five and a half cards
     * are visible at once.
     */
    private static final double REEL_VISIBLE_CARDS = 5.5D;
    /**
     * Card height is the card width divided by this ratio, then clamped to 44..104 pixels.
     */
    private static final double REEL_CARD_ASPECT_RATIO = 1.75D;
    private static final int BATCH_CARD_WIDTH = 56;
    private static final int BATCH_CARD_HEIGHT = 62;
    /**
     * Drawn in place of every gold-quality card while the reel spins, so gold cards stay hidden
     * until the results view.
     */
    private static final ItemStack CONCEALED_GOLD_STACK = new ItemStack(Items.TOTEM_OF_UNDYING);
    private final CaseType type;
    private final List<ItemStack> results;
    private final List<ItemStack> reel = new ArrayList<>();
    private final List<Quality> reelQualities = new ArrayList<>();
    /**
     * Reel slot overwritten with the first result; 48 + nextInt(9) puts it in 48..56, always
     * inside the 64-card reel and near its end.
     */
    private int winningIndex;
    /**
     * How far into the winning card the centre marker lands, as a fraction of the card width; the
     * 0.16..0.84 range keeps the stop off the card borders.
     */
    private double winningStopFraction;
    /**
     * Wall-clock milliseconds when init first ran; zero means the animation has not started yet.
     */
    private long started;
    private boolean skipped;
    /**
     * Index of the card last under the marker for which a tick sound played; -1 makes the first
     * frame play one.
     */
    private int lastTick = -1;
    private boolean stopSoundPlayed;
    /**
     * Input only adds or subtracts, so this can pass the last page; renderResults clamps it before
     * use.
     */
    private int resultPage;

    public OpeningScreen(OpenResultsPayload payload)
    {
        super(Component.translatable("screen.mc_box.opening"));
        type = CaseType.byId(payload.caseId());
        // The stacks are copied so this screen never shares them with the payload; the code below
        // reads results.getFirst(), so the payload is expected to hold at least one stack.
        results = payload.results().stream().map(ItemStack::copy).toList();
        buildReel();
    }

    /**
     * Fills reel and reelQualities in step, one entry each per card, so the same index gives a
     * card's stack and colour. Food pools draw weighted candidates from FoodQualityScorer; other
     * pools bucket entries by quality and pick uniformly. An empty pool fills every card with the
     * first result.
     */
    private void buildReel()
    {
        List<CatalogEntry> pool = ClientCatalogState.entries(type.pool());
        EnumMap<Quality, List<CatalogEntry>> entriesByQuality = new EnumMap<>(Quality.class);
        EnumMap<Quality, List<FoodQualityScorer.Candidate>> foodCandidates = new EnumMap<>(Quality.class);
        for (var quality : Quality.values()) entriesByQuality.put(quality, new ArrayList<>());
        // Food candidates are computed once per quality here rather than once per card.
        for (var quality : Quality.values())
            foodCandidates.put(quality, type.pool() == PoolType.FOOD
                    ? FoodQualityScorer.candidates(pool, quality) : List.of());
        for (var entry : pool) entriesByQuality.get(entry.quality()).add(entry);
        // Shifting the first item's hash into the high 32 bits and mixing in the list hash keeps
        // seeds apart even when two openings start in the same nanosecond.
        Random random = new Random(System.nanoTime() ^ ((long) results.getFirst().getItem().hashCode() << 32)
                ^ results.hashCode());
        winningIndex = 48 + random.nextInt(9);
        winningStopFraction = 0.16D + random.nextDouble() * 0.68D;
        Item previous = null;
        for (int i = 0; i < REEL_SIZE; i++)
        {
            if (pool.isEmpty())
            {
                reel.add(results.getFirst().copy());
                reelQualities.add(qualityOf(results.getFirst()));
                continue;
            }
            if (type.pool() == PoolType.FOOD)
            {
                Quality rolledQuality = rollVisualQuality(random);
                List<FoodQualityScorer.Candidate> candidates = foodCandidates.get(rolledQuality);
                // When the rolled quality has no food candidates, the nearest qualities that do
                // are used instead.
                if (candidates.isEmpty()) candidates = FoodQualityScorer.nearestCandidates(pool, rolledQuality);
                FoodQualityScorer.Candidate candidate = FoodQualityScorer.weightedChoice(
                        candidates, random.nextDouble());
                // weightedChoice may return null; the first result then fills the card so the reel
                // never has gaps.
                ItemStack stack = candidate == null ? results.getFirst().copy() : candidate.stack();
                reel.add(stack);
                reelQualities.add(candidate == null ? qualityOf(stack) : candidate.quality());
                previous = stack.getItem();
                continue;
            }
            Quality rolledQuality = rollVisualQuality(random);
            // The pool is non-empty at this point, so at least one bucket holds entries and the
            // distance search reaches it; qualityPool is never empty and nextInt is never called
            // with zero.
            List<CatalogEntry> qualityPool = nearestPopulatedQuality(entriesByQuality, rolledQuality);
            CatalogEntry entry = qualityPool.get(random.nextInt(qualityPool.size()));
            // Up to four rerolls when more than one choice exists, so two identical items in a row
            // become rare but stay possible.
            if (qualityPool.size() > 1)
                for (int retry = 0; retry < 4 && entry.item() == previous; retry++)
                    entry = qualityPool.get(random.nextInt(qualityPool.size()));
            previous = entry.item();
            reel.add(new ItemStack(entry.item()));
            reelQualities.add(entry.quality());
        }
        // Done after the loop so the slot under the final stop always shows the real first result,
        // whatever was rolled there.
        reel.set(winningIndex, results.getFirst().copy());
        reelQualities.set(winningIndex, qualityOf(results.getFirst()));
    }

    /**
     * Walks the cumulative weights. With weights 60, 30, 10 the total is 100; a roll of 75 passes
     * the first quality (cursor 60) and stops at the second (cursor 90). Negative weights count as
     * zero, and a zero total gives GREEN.
     */
    private Quality rollVisualQuality(Random random)
    {
        int totalWeight = 0;
        for (Quality quality : Quality.values()) totalWeight += Math.max(0, ClientCatalogState.weight(type, quality));
        if (totalWeight <= 0) return Quality.GREEN;
        int roll = random.nextInt(totalWeight);
        int cursor = 0;
        for (Quality quality : Quality.values())
        {
            cursor += Math.max(0, ClientCatalogState.weight(type, quality));
            if (roll < cursor) return quality;
        }
        return Quality.GOLD;
    }

    /**
     * Searches outward from the target ordinal one step at a time, checking the lower neighbour
     * before the upper. If the target at ordinal 2 is empty and ordinals 1 and 3 both hold
     * entries, ordinal 1 wins.
     */
    private static List<CatalogEntry> nearestPopulatedQuality(
            EnumMap<Quality, List<CatalogEntry>> entriesByQuality, Quality target)
    {
        List<CatalogEntry> exact = entriesByQuality.get(target);
        if (!exact.isEmpty()) return exact;
        Quality[] qualities = Quality.values();
        for (int distance = 1; distance < qualities.length; distance++)
        {
            int lower = target.ordinal() - distance;
            int upper = target.ordinal() + distance;
            if (lower >= 0 && !entriesByQuality.get(qualities[lower]).isEmpty())
                return entriesByQuality.get(qualities[lower]);
            if (upper < qualities.length && !entriesByQuality.get(qualities[upper]).isEmpty())
                return entriesByQuality.get(qualities[upper]);
        }
        return List.of();
    }

    @Override
    protected void init()
    {
        // init runs again when the window is resized; keeping the first start time stops the
        // animation from restarting.
        if (started == 0L) started = System.currentTimeMillis();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(0, 0, width, height, 0xD810141C);
        drawCenteredFitted(graphics, Component.translatable("screen.mc_box.opening.title",
                Component.translatable("item.mc_box." + type.id())), width / 2, 28, 0xFFFFFF, width - 40);
        long duration = SelbeZoClientConfig.animationDurationMs();
        // A skip forces elapsed to the full duration, which sends rendering straight to the
        // results view.
        double elapsed = skipped ? duration : System.currentTimeMillis() - started;
        if (elapsed < duration) renderReel(graphics, elapsed, duration);
        else renderResults(graphics, mouseX, mouseY);
    }

    /**
     * The reel offset eases from startLeft, where the first card sits half outside the viewport's
     * left edge, to finalLeft. With t = 0.5 the ease gives 0.875, so most of the travel happens
     * early. For a width of 1000 the viewport is 50..950, cards are 164 wide and 94 tall.
     */
    private void renderReel(GuiGraphics graphics, double elapsed, long duration)
    {
        double t = Mth.clamp(elapsed / duration, 0.0D, 1.0D);
        double eased = 1.0D - Math.pow(1.0D - t, 3.0D);
        // The viewport is centred, at most 900 pixels wide, and keeps a 24-pixel margin on each
        // side.
        int viewportLeft = Math.max(24, width / 2 - Math.min(450, width / 2 - 24));
        int viewportRight = Math.min(width - 24, width / 2 + Math.min(450, width / 2 - 24));
        int viewportWidth = viewportRight - viewportLeft;
        int cardWidth = Math.max(48, (int) Math.round(viewportWidth / REEL_VISIBLE_CARDS));
        int cardHeight = Math.max(44, Math.min(104, (int) Math.round(cardWidth / REEL_CARD_ASPECT_RATIO)));
        int y = height / 2 - cardHeight / 2;
        // When eased reaches 1, the winning card's left edge is at left + winningIndex *
        // cardWidth, so the screen centre falls winningStopFraction of a card into it.
        int finalLeft = (int) Math.round(width / 2.0D - winningIndex * cardWidth - winningStopFraction * cardWidth);
        int startLeft = viewportLeft - cardWidth / 2;
        int left = (int) Mth.lerp(eased, startLeft, finalLeft);
        graphics.fill(viewportLeft - 4, y - 12, viewportRight + 4, y + cardHeight + 12, 0xEE080B10);
        graphics.fill(viewportLeft, y - 8, viewportRight, y + cardHeight + 8, 0xFF252C38);
        // The scissor clips cards that scroll outside the viewport box.
        graphics.enableScissor(viewportLeft, y - 8, viewportRight, y + cardHeight + 8);
        for (int i = 0; i < reel.size(); i++)
        {
            int x = left + i * cardWidth;
            ItemStack stack = reel.get(i);
            Quality quality = reelQualities.get(i);
            // Gold cards are hidden behind a placeholder item while the reel spins
            boolean concealedGold = quality == Quality.GOLD;
            ItemStack displayStack = concealedGold ? CONCEALED_GOLD_STACK : stack;
            graphics.fill(x + 4, y, x + cardWidth - 4, y + cardHeight,
                    concealedGold ? 0xE6FFD86A : 0xFF000000 | quality.color());
            graphics.fill(x + 8, y + 4, x + cardWidth - 8, y + cardHeight - 4,
                    concealedGold ? 0x8CFBE6A2 : 0xFF111721);
            graphics.fill(x + 8, y + cardHeight - 10, x + cardWidth - 8, y + cardHeight - 4,
                    concealedGold ? 0xD8FFD86A : 0xFF000000 | quality.color());
            // Item scale follows the card height: a 94-pixel card gives 3.76, clamped to 3.75.
            float itemScale = Math.max(2.25F, Math.min(3.75F, cardHeight / 25.0F));
            renderScaledItem(graphics, displayStack, x + cardWidth / 2, y + cardHeight / 2 - 2, itemScale);
            if (!concealedGold && stack.getCount() > 1)
            {
                String countText = "×" + stack.getCount();
                graphics.drawString(font, countText, x + cardWidth - 10 - font.width(countText),
                        y + cardHeight - 20, 0xFFFFFF, true);
            }
        }
        graphics.disableScissor();
        graphics.fill(width / 2 - 2, y - 18, width / 2 + 2, y + cardHeight + 18, 0xFFFFFFFF);
        graphics.fill(width / 2 - 7, y - 18, width / 2 + 7, y - 14, 0xFFFFFFFF);
        graphics.fill(width / 2 - 7, y + cardHeight + 14, width / 2 + 7, y + cardHeight + 18, 0xFFFFFFFF);
        drawCenteredFitted(graphics, Component.translatable("screen.mc_box.opening.skip"),
                width / 2, y + cardHeight + 28, 0xC8CDD6, width - 40);
        // Index of the card under the centre marker; each change plays a tick whose pitch falls
        // from 1.25 to 0.9 as t goes from 0 to 1. lastTick only updates when a player exists, so
        // ticks are not recorded without one.
        int tick = (int) Math.floor((width / 2.0D - left) / cardWidth);
        if (tick != lastTick && minecraft != null && minecraft.player != null)
        {
            lastTick = tick;
            minecraft.player.playSound(ModSounds.TICK.get(), 0.35F, (float) (1.25D - 0.35D * t));
        }
    }

    private void renderResults(GuiGraphics graphics, int mouseX, int mouseY)
    {
        // The stop sound and reveal sound play once; the rare variant is used when the first
        // result's quality ordinal is RED or above.
        if (!stopSoundPlayed && minecraft != null && minecraft.player != null)
        {
            stopSoundPlayed = true;
            Quality first = qualityOf(results.getFirst());
            minecraft.player.playSound(ModSounds.STOP.get(), 0.8F, 1.0F);
            minecraft.player.playSound(first.ordinal() >= Quality.RED.ordinal()
                    ? ModSounds.RARE_REVEAL.get() : ModSounds.REVEAL.get(), 0.8F, 1.0F);
        }
        if (results.size() == 1)
        {
            renderSingleResult(graphics, mouseX, mouseY, results.getFirst());
            return;
        }
        // Card width is sized to fit four columns in the width minus 55, clamped to 40..56; for a
        // width of 300, 245 / 4 - 7 = 54, giving cards 54 wide and 60 tall.
        int cardWidth = Math.min(BATCH_CARD_WIDTH, Math.max(40, (width - 55) / 4 - 7));
        int cardHeight = Math.min(BATCH_CARD_HEIGHT, Math.max(48, cardWidth + 6));
        int cellWidth = cardWidth + 7;
        int cellHeight = cardHeight + 7;
        int columns = 4;
        // The height minus 118 sets how many rows fit, at least one. For a height of 240 and a
        // cell height of 67 that is one row, so ten results span three pages.
        int pageSize = columns * Math.max(1, (height - 118) / cellHeight);
        int pages = Math.max(1, (results.size() + pageSize - 1) / pageSize);
        resultPage = Math.min(resultPage, pages - 1);
        int from = resultPage * pageSize;
        int to = Math.min(results.size(), from + pageSize);
        int visible = to - from;
        int rows = (visible + columns - 1) / columns;
        int startY = Math.max(58, height / 2 - (rows * cellHeight - 8) / 2);
        // With fewer than four results, centring uses only the columns actually filled.
        int gridColumns = Math.min(columns, results.size());
        int startX = width / 2 - (gridColumns * cellWidth - 7) / 2;
        for (int i = from; i < to; i++)
        {
            int local = i - from;
            int x = startX + (local % columns) * cellWidth;
            int y = startY + (local / columns) * cellHeight;
            ItemStack stack = results.get(i);
            Quality quality = qualityOf(stack);
            graphics.fill(x, y, x + cardWidth, y + cardHeight, 0xFF000000 | quality.color());
            graphics.fill(x + 4, y + 4, x + cardWidth - 4, y + cardHeight - 4, 0xFF111721);
            float scale = Math.max(1.6F, Math.min(2.0F, cardWidth / 28.0F));
            renderScaledItem(graphics, stack, x + cardWidth / 2, y + cardHeight / 2 - 2, scale);
            if (stack.getCount() > 1)
            {
                String countText = "×" + stack.getCount();
                graphics.drawString(font, countText, x + cardWidth - 4 - font.width(countText),
                        y + cardHeight - 13, 0xFFFFFF, true);
            }
            if (mouseX >= x && mouseX < x + cardWidth && mouseY >= y && mouseY < y + cardHeight)
                graphics.renderTooltip(font, stack, mouseX, mouseY);
        }
        drawCenteredFitted(graphics, Component.translatable("screen.mc_box.opening.results", results.size()),
                width / 2, 39, 0xFFFFFF, width - 40);
        if (pages > 1)
        {
            drawCenteredFitted(graphics, Component.translatable("screen.mc_box.opening.page",
                    resultPage + 1, pages), width / 2, height - 22, 0xAAB2C0, width - 40);
        }
        else
        {
            drawCenteredFitted(graphics, Component.translatable("screen.mc_box.opening.close"),
                    width / 2, height - 22, 0xAAB2C0, width - 40);
        }
    }

    private void renderSingleResult(GuiGraphics graphics, int mouseX, int mouseY, ItemStack stack)
    {
        Quality quality = qualityOf(stack);
        int cardWidth = Math.min(150, width - 40);
        int cardHeight = Math.min(168, height - 98);
        int x = width / 2 - cardWidth / 2;
        int y = Math.max(50, height / 2 - cardHeight / 2);
        graphics.fill(x - 5, y - 5, x + cardWidth + 5, y + cardHeight + 5, 0xB0000000);
        graphics.fill(x, y, x + cardWidth, y + cardHeight, 0xFF000000 | quality.color());
        graphics.fill(x + 6, y + 6, x + cardWidth - 6, y + cardHeight - 6, 0xFF111721);
        graphics.fill(x + 6, y + cardHeight - 14, x + cardWidth - 6, y + cardHeight - 6,
                0xFF000000 | quality.color());
        // The scale comes from the card height: 168 gives (168 - 62) / 24 ≈ 4.42, clamped to 4.0,
        // and very short cards still get 2.5.
        float itemScale = Math.max(2.5F, Math.min(4.0F, (cardHeight - 62) / 24.0F));
        renderScaledItem(graphics, stack, width / 2, y + Math.max(48, cardHeight / 2 - 12), itemScale);
        Component resultName = stack.getCount() > 1
                ? stack.getHoverName().copy().append(" ×" + stack.getCount()) : stack.getHoverName();
        drawCenteredFitted(graphics, resultName, width / 2, y + cardHeight - 45, 0xFFFFFF, cardWidth - 12);
        graphics.drawCenteredString(font, Component.translatable(quality.translationKey())
                .withStyle(quality.formatting()), width / 2, y + cardHeight - 28, 0xFFFFFF);
        drawCenteredFitted(graphics, Component.translatable("screen.mc_box.opening.results", 1),
                width / 2, 39, 0xFFFFFF, width - 40);
        drawCenteredFitted(graphics, Component.translatable("screen.mc_box.opening.close"),
                width / 2, height - 22, 0xAAB2C0, width - 40);
        if (mouseX >= x && mouseX < x + cardWidth && mouseY >= y && mouseY < y + cardHeight)
            graphics.renderTooltip(font, stack, mouseX, mouseY);
    }

    /**
     * renderItem draws a 16-pixel item at the origin, so shifting by 8 * scale before scaling
     * centres it on the given point; push and pop keep the transform local.
     */
    private static void renderScaledItem(GuiGraphics graphics, ItemStack stack, int centerX, int centerY, float scale)
    {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX - 8.0F * scale, centerY - 8.0F * scale, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.renderItem(stack, 0, 0);
        graphics.pose().popPose();
    }

    private void drawCenteredFitted(GuiGraphics graphics, Component text, int centerX, int y, int color, int maxWidth)
    {
        // Text that is too wide is cut to the width left after the ellipsis; the result is a plain
        // literal, so the original style and colours are lost.
        if (maxWidth > 0 && font.width(text) > maxWidth)
        {
            String ellipsis = "…";
            int contentWidth = Math.max(0, maxWidth - font.width(ellipsis));
            text = Component.literal(font.plainSubstrByWidth(text.getString(), contentWidth) + ellipsis);
        }
        graphics.drawCenteredString(font, text, centerX, y, color);
    }

    /**
     * A quality name stored in the mc_box_quality custom tag wins; a value that names no Quality
     * constant makes valueOf throw, and the stack is then scored, with non-weapon equipment scored
     * as equipment.
     */
    private static Quality qualityOf(ItemStack stack)
    {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null)
        {
            try { return Quality.valueOf(data.copyTag().getString("mc_box_quality")); }
            catch (IllegalArgumentException ignored) {}
        }
        boolean equipment = LootCatalog.isEquipment(stack) && !LootCatalog.isWeapon(stack);
        return QualityScorer.quality(stack, equipment);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers)
    {
        // During the animation Escape reveals the results instead of closing the screen;
        // afterwards it falls through to the default handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && animationRunning()) { revealResults(); return true; }
        // Space and Enter always reveal and go back to the first page, even when the results are
        // already showing.
        if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER)
        {
            revealResults();
            return true;
        }
        // Paging keys work only once the results are showing.
        if (!animationRunning())
        {
            if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) { resultPage++; return true; }
            if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_PAGE_UP)
            {
                resultPage = Math.max(0, resultPage - 1);
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        // Returning false during the animation leaves the scroll event unhandled.
        if (animationRunning()) return false;
        if (scrollY < 0.0D) resultPage++;
        if (scrollY > 0.0D) resultPage = Math.max(0, resultPage - 1);
        return true;
    }

    /**
     * Uses the same test as render, so input handling and drawing agree on which phase is showing.
     */
    private boolean animationRunning()
    {
        return !skipped && System.currentTimeMillis() - started < SelbeZoClientConfig.animationDurationMs();
    }

    private void revealResults()
    {
        skipped = true;
        resultPage = 0;
    }
}
