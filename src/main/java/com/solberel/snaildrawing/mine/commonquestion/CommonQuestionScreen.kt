/*
 * Shows a list of frequently asked questions, each as a card with a question row and an answer
 * row. CommonQuestionScreen places the content under a titled header with a back callback.
 * CommonQuestionContent reads the question list from MineViewModel as Compose state and asks the
 * model to load it once, when the content is first composed. Each list item is drawn by
 * CommonQuestionCardComponent, which only reads the question and answer text of the item it is
 * given.
 */
package com.solberel.snaildrawing.mine.commonquestion

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.TitleComponent
import com.solberel.snaildrawing.mine.MineViewModel
import com.solberel.snaildrawing.model.CommonQuestion
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme

/**
 * 常见问题
 */
@Composable
fun CommonQuestionScreen(onNavBack: () -> Unit) {
    // The content applies the padding that TitleComponent passes to it, so the list is laid out
    // inside the area it gives.
    TitleComponent("常见问题", onNavBack = onNavBack, content = ComposableSingletons.commonQuestionContent)
}

/**
 * 问答组件集合
 */
@Composable
fun CommonQuestionContent(
    modifier: Modifier = Modifier,
    model: MineViewModel = viewModel()
) {
    // The StateFlow's current value is shown right away, and the list recomposes each time
    // commonQuestionList emits, including when the query below delivers results.
    val commonQuestionListState = model.commonQuestionList.collectAsState()
    // The Unit key makes the query run once per entry into composition, not on every
    // recomposition; leaving the screen and coming back starts it again.
    LaunchedEffect(Unit) {
        model.queryCommonQuestionList()
    }
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .animateContentSize()
            .background(color = MaterialTheme.colorScheme.onSecondary)
    ) {
        // Keying by id keeps each card tied to its question when the list is replaced or
        // reordered; LazyColumn throws if two items share the same id.
        items(
            items = commonQuestionListState.value,
            key = { it.id }
        ) {
            CommonQuestionCardComponent(it)
        }
    }
}

/**
 * 问答组件
 */
@Composable
fun CommonQuestionCardComponent(
    commonQuestion: CommonQuestion
) {
    // Cards get 15dp on each side and 15dp below but nothing above, so the first card sits flush
    // with the top of the list and neighbouring cards end up 15dp apart.
    ElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp)
            .padding(bottom = 15.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer
        )
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The question row is bold, which sets it apart from the answer row below, whose
            // layout is otherwise the same.
            Row(
                modifier = Modifier
                    .padding(bottom = 15.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.question),
                    contentDescription = "",
                    modifier = Modifier.size(15.dp)
                )
                Text(
                    modifier = Modifier.padding(start = 10.dp),
                    text = commonQuestion.question,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The answer row's 15dp bottom padding adds to the column's 15dp vertical padding,
            // leaving 30dp between the answer text and the card's bottom edge.
            Row(
                modifier = Modifier
                    .padding(bottom = 15.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.answer),
                    contentDescription = "",
                    modifier = Modifier.size(15.dp)
                )
                Text(
                    modifier = Modifier.padding(start = 10.dp),
                    text = commonQuestion.answer,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

@Preview
@Composable
fun CommonQuestionScreenPreview() {
    SnailDrawingTheme {
        // The empty lambda means the back action does nothing in the preview.
        CommonQuestionScreen {
        }
    }
}
